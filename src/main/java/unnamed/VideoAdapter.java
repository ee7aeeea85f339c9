/*
 * Turns each FileInfo of a product's video strip into a row and builds the Intent that opens that
 * file in VideoFullScreenActivity. It plugs into FileStripAdapter in three places.
 * onCreateViewHolder inflates the row layout, bind fills one holder from one FileInfo, and
 * openIntent packs the file's links, size and id together with the module and broadcast ids given
 * to the constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.FileInfo;
import com.application.ui.activity.VideoFullScreenActivity;
import com.squareup.picasso.Picasso;

/**
 * The video strip of a sales assist product: a thumbnail with the duration and the name of each
 * video; a tap plays it in VideoFullScreenActivity (from its local path, downloaded first when absent).
 */
public class VideoAdapter extends FileStripAdapter<VideoAdapter.VideoHolder> {

    /**
     * moduleId and broadcastId are handed to the base class; openIntent reads them back as the
     * inherited moduleId and broadcastId fields and puts them into every Intent it builds.
     */
    public VideoAdapter(Activity activity, String moduleId, String broadcastId) {
        super(activity, moduleId, broadcastId);
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(activity).inflate(R.layout.item_sales_assist_video, parent, false));
    }

    @Override
    protected void bind(VideoHolder holder, FileInfo file) {
        holder.name.setText(file.getName());
        holder.duration.setText(file.getDuration());
        // TextUtils.isEmpty treats null and "" alike, so a file without a duration hides the label
        // instead of keeping an empty box in the row.
        holder.duration.setVisibility(TextUtils.isEmpty(file.getDuration()) ? View.GONE : View.VISIBLE);
        // The else branch sets the placeholder directly so that a reused holder never keeps the
        // previous file's thumbnail. With a URL, Picasso shows the same placeholder until the
        // image arrives.
        if (!TextUtils.isEmpty(file.getThumbnailURL())) {
            Picasso.get().load(file.getThumbnailURL()).placeholder(R.drawable.image_placeholder_image).into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.image_placeholder_image);
        }
    }

    @Override
    protected Intent openIntent(FileInfo file, int position) {
        Intent intent = new Intent(activity, VideoFullScreenActivity.class);
        // The category is fixed to "mobcast" for every file here, whatever module the strip
        // belongs to. In CourseTest the same keys carry a local download path ("path") and the
        // remote URL ("filelink").
        intent.putExtra("id", broadcastId);
        intent.putExtra("category", "mobcast");
        intent.putExtra("path", file.getRemoteURLPath());
        intent.putExtra("filelink", file.getRemoteURL());
        intent.putExtra("filesize", file.getSize());
        intent.putExtra("fileid", file.getFileID());
        intent.putExtra("moduleId", moduleId);
        return intent;
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView duration;
        public TextView name;

        public VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            duration = view.findViewById(R.id.video_duration);
            name = view.findViewById(R.id.video_name);
        }
    }
}
