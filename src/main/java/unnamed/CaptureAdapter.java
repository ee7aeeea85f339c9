package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.Capture;

import java.io.File;
import java.util.ArrayList;

/**
 * The files already sent with a to-do reply: a tap on a row (or on its remove button, shown only
 * when the list is editable) goes to the listener with the row's file.
 */
public class CaptureAdapter extends RecyclerView.Adapter<CaptureAdapter.CaptureHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Capture capture, int position);
    }

    public final Activity activity;
    public final AttachmentConfig config;
    private ArrayList<Capture> items = new ArrayList<>();
    private boolean editable;
    private OnItemClickListener listener;

    public CaptureAdapter(Activity activity, AttachmentConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void setItems(boolean editable, ArrayList<Capture> items) {
        this.editable = editable;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CaptureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CaptureHolder(LayoutInflater.from(activity).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(CaptureHolder holder, int position) {
        Capture capture = items.get(position);
        holder.name.setText(new File(String.valueOf(capture.getmFilePath())).getName());
        holder.size.setText(AppUtils2.formatFileSize(parseSize(capture.getmFileSize())));
        holder.type.setText(String.valueOf(capture.getType()).toUpperCase());
        holder.play.setVisibility(View.GONE);
        holder.remove.setVisibility(editable ? View.VISIBLE : View.GONE);
        View.OnClickListener click = v -> {
            if (listener != null) {
                int at = holder.getAdapterPosition();
                listener.onItemClick(v, items.get(at), at);
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.remove.setOnClickListener(click);
    }

    private static long parseSize(String size) {
        try {
            return Long.parseLong(size);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class CaptureHolder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView name;
        final TextView size;
        final TextView play;
        final TextView remove;

        CaptureHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.attachment_type);
            name = itemView.findViewById(R.id.attachment_name);
            size = itemView.findViewById(R.id.attachment_size);
            play = itemView.findViewById(R.id.attachment_play);
            remove = itemView.findViewById(R.id.ibtnRemove);
        }
    }
}
