/*
 * Fills the holders of a FileStripAdapter, using its activity, items, moduleId and broadcastId
 * fields. bind shows one FileInfo, and openIntent builds the screen to open for a tapped picture.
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
import com.application.ui.activity.ImageFullScreenActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The image strip of a sales assist product: each picture (the local copy when there is one) with
 * its name; a tap opens the strip in ImageFullScreenActivity at that picture.
 */
public class ImageAdapter extends FileStripAdapter<ImageAdapter.ImageHolder> {

    public ImageAdapter(Activity activity, String moduleId, String broadcastId) {
        super(activity, moduleId, broadcastId);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent; RecyclerView adds it itself.
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_sales_assist_image, parent, false));
    }

    @Override
    protected void bind(ImageHolder holder, FileInfo file) {
        holder.name.setText(file.getName());
        // The saved copy at getRemoteURLPath wins when that file exists, then the remote URL. With
        // neither, only the placeholder is set, which also replaces a recycled holder's old
        // picture.
        if (AppUtils2.fileExists(file.getRemoteURLPath())) {
            Picasso.get().load(new File(file.getRemoteURLPath())).placeholder(R.drawable.image_placeholder_image).into(holder.picture);
        } else if (!TextUtils.isEmpty(file.getRemoteURL())) {
            Picasso.get().load(file.getRemoteURL()).placeholder(R.drawable.image_placeholder_image).into(holder.picture);
        } else {
            holder.picture.setImageResource(R.drawable.image_placeholder_image);
        }
    }

    @Override
    protected Intent openIntent(FileInfo file, int position) {
        Intent intent = new Intent(activity, ImageFullScreenActivity.class);
        // The whole list and the tapped index go in together, so the full-screen view has every
        // picture of the strip and starts at position; the category is always "mobcast" here.
        intent.putExtra("object", items);
        intent.putExtra("position", position);
        intent.putExtra("id", broadcastId);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("category", "mobcast");
        return intent;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView picture;
        public TextView name;

        public ImageHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.image_picture);
            name = view.findViewById(R.id.image_name);
        }
    }
}
