package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.application.beans.FileInfo;

import java.util.ArrayList;

/**
 * A strip of a sales assist product's files of one kind (ImageAdapter, VideoAdapter): each row
 * bound by the subclass; a tap opens the screen its openIntent names.
 */
public abstract class FileStripAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    private final String tag = getClass().getSimpleName();
    protected final Activity activity;
    protected final String moduleId;
    protected final String broadcastId;
    protected ArrayList<FileInfo> items = new ArrayList<>();

    protected FileStripAdapter(Activity activity, String moduleId, String broadcastId) {
        this.activity = activity;
        this.moduleId = moduleId;
        this.broadcastId = broadcastId;
    }

    public void setItems(ArrayList<FileInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Shows the file in the row. */
    protected abstract void bind(H holder, FileInfo file);

    /** The screen a tap on the file, at this position of the strip, opens. */
    protected abstract Intent openIntent(FileInfo file, int position);

    @Override
    public void onBindViewHolder(final H holder, int position) {
        try {
            final FileInfo file = items.get(position);
            bind(holder, file);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(openIntent(file, holder.getAdapterPosition()));
                        AppUtils.applyEnterTransition(activity);
                    } catch (Exception e) {
                        AppLogger.logException(tag, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
