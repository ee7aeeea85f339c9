/*
 * Shows Capture items in the shared AttachmentAdapter row holder. Each row shows the file name
 * taken from the path, the size formatted from its text and the type in upper case, and the play
 * button is always hidden. setItems replaces the list and the editable flag together and redraws
 * every row. Taps on a row or its remove button reach the listener with the item at the holder's
 * current position.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.Capture;

import java.io.File;
import java.util.ArrayList;

/**
 * The files already sent with a to-do reply: a tap on a row (or on its remove button, shown only
 * when the list is editable) goes to the listener with the row's file.
 */
public class CaptureAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Capture capture, int position);
    }

    public final Activity activity;
    /**
     * The list starts empty and is replaced, not copied, by setItems. getItemCount treats a null
     * list as empty.
     */
    private ArrayList<Capture> items = new ArrayList<>();
    private boolean editable;
    private OnItemClickListener listener;

    /** The config changes nothing in the rows. */
    public CaptureAdapter(Activity activity, AttachmentConfig config) {
        this.activity = activity;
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
    public AttachmentAdapter.AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AttachmentAdapter.AttachmentHolder.inflate(activity, parent);
    }

    @Override
    public void onBindViewHolder(AttachmentAdapter.AttachmentHolder holder, int position) {
        Capture capture = items.get(position);
        // String.valueOf turns a null path into "null", so the row shows that name instead of
        // failing.
        holder.name.setText(new File(String.valueOf(capture.getmFilePath())).getName());
        holder.size.setText(AppUtils2.formatFileSize(parseSize(capture.getmFileSize())));
        holder.type.setText(String.valueOf(capture.getType()).toUpperCase());
        holder.play.setVisibility(View.GONE);
        holder.remove.setVisibility(editable ? View.VISIBLE : View.GONE);
        View.OnClickListener click = v -> {
            if (listener != null) {
                // The position is read when the tap happens, so a row that moved after binding
                // still reports its current item. A holder no longer in the list is ignored.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) return;
                listener.onItemClick(v, items.get(at), at);
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.remove.setOnClickListener(click);
    }

    /**
     * A missing or non-numeric size becomes 0. For example, "12ab" gives 0 and "2048" gives 2048.
     */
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
}
