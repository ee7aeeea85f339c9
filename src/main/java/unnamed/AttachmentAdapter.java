/*
 * Shows each picked file as a row of item_attachment, with one MediaPlayer shared by the whole
 * list so at most one audio file plays at a time. playAudio and stopAudio change the player and
 * playingPath and then redraw every row. onBindViewHolder reads playingPath to label each play
 * button and to choose what its click does. Remove clicks are not acted on here: the row's current
 * position is handed to the listener set through setOnItemClickListener.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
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
 * The files picked for an upload (grievance, share-it record, to-do reply): name, size and type
 * of each, a play/stop button for audio, and a remove button whose click goes to the listener.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {

    private static final String TAG = AttachmentAdapter.class.getSimpleName();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public final Activity activity;
    private ArrayList<Capture> items = new ArrayList<>();
    private OnItemClickListener listener;
    private MediaPlayer player;
    /**
     * Path of the file now playing, or null; rows compare their own path with it to show Stop
     * instead of Play.
     */
    private String playingPath;

    /** The screen (0 share-it record, 1 grievance, 2 to-do reply) and config change nothing in the rows. */
    public AttachmentAdapter(Activity activity, int screen, AttachmentConfig config) {
        this.activity = activity;
    }

    /**
     * The list is used as given, and null is allowed because getItemCount then reports no rows.
     */
    public void setItems(ArrayList<Capture> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Stops and releases the audio being played, if any. */
    public void stopAudio() {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        // Cleared even when stop or release throws, so the next play starts with a new player.
        player = null;
        playingPath = null;
        notifyDataSetChanged();
    }

    private void playAudio(String path) {
        // Stops whatever is playing first, which keeps a single player alive.
        stopAudio();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // When the file ends, the player is released and the rows are relabelled as if Stop
            // had been pressed.
            player.setOnCompletionListener(mp -> stopAudio());
            player.prepare();
            player.start();
            playingPath = path;
            notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            // A file that cannot be prepared or started releases the half-built player and leaves
            // no row marked as playing.
            stopAudio();
        }
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AttachmentHolder.inflate(activity, parent);
    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, int position) {
        Capture capture = items.get(position);
        String path = capture.getmFilePath();
        holder.name.setText(new File(path).getName());
        holder.size.setText(capture.getmFileSize());
        holder.type.setText(String.valueOf(capture.getmFileThumbnailPath()).toUpperCase());
        // Audio is recognised only by the type text being "mp3" (any case), which is the name
        // AudioRecorderDialog gives its recordings.
        boolean audio = "mp3".equalsIgnoreCase(capture.getmFileThumbnailPath());
        holder.play.setVisibility(audio ? View.VISIBLE : View.GONE);
        // Captured at bind time; every play or stop redraws all rows, so this snapshot is
        // refreshed before the next click.
        boolean playing = path.equals(playingPath);
        holder.play.setText(playing ? activity.getString(R.string.attachment_stop) : activity.getString(R.string.attachment_play));
        holder.play.setOnClickListener(v -> {
            if (playing) {
                stopAudio();
            } else {
                playAudio(path);
            }
        });
        holder.remove.setVisibility(View.VISIBLE);
        holder.remove.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time rather than bind time, so it follows rows
                // that moved since they were bound.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** A row of item_attachment; CaptureAdapter's rows are these too. */
    static class AttachmentHolder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView name;
        final TextView size;
        final TextView play;
        final TextView remove;

        AttachmentHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.attachment_type);
            name = itemView.findViewById(R.id.attachment_name);
            size = itemView.findViewById(R.id.attachment_size);
            play = itemView.findViewById(R.id.attachment_play);
            remove = itemView.findViewById(R.id.ibtnRemove);
        }

        static AttachmentHolder inflate(Activity activity, ViewGroup parent) {
            return new AttachmentHolder(LayoutInflater.from(activity).inflate(R.layout.item_attachment, parent, false));
        }
    }
}
