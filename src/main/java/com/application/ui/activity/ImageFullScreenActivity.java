/*
 * Pages through a list of pictures, each on its own ImageView. onCreate copies the non-null
 * FileInfo entries into images, clamps the start index, wires the pager and counter, and marks the
 * course file read when there is at least one picture. The pager adapter builds one view per page
 * and hands it to showImage. showImage decodes the local copy that localPath names, or starts a
 * download that fills the view once it succeeds.
 */
package com.application.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.R;
import com.application.beans.FileInfo;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CertificateDownloadTask;
import unnamed.CourseFileTracker;

/**
 * Shows the pictures of "object" (a list of FileInfo) full screen, one per page, starting at
 * "position": the local copy, downloaded from the file's link first when it is not on the device.
 * A course picture is marked read once shown.
 */
public class ImageFullScreenActivity extends TypefaceActivity {

    private static final String TAG = ImageFullScreenActivity.class.getSimpleName();

    /**
     * Holds only the non-null entries of the extra, so the pager's count and indexes match this
     * list.
     */
    private ArrayList<FileInfo> images = new ArrayList<>();
    private AppCompatTextView counterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);
        try {
            ArrayList<FileInfo> list = getIntent().getParcelableArrayListExtra("object");
            if (list != null) {
                for (FileInfo info : list) {
                    if (info != null) {
                        images.add(info);
                    }
                }
            }
            int position = getIntent().getIntExtra("position", 0);
            // A course passes its row index; with a single picture that is the one shown.
            if (position < 0 || position >= images.size()) {
                position = 0;
            }
            counterText = findViewById(R.id.image_counter);
            findViewById(R.id.image_back).setOnClickListener(v -> onBackPressed());
            ViewPager pager = findViewById(R.id.image_pager);
            pager.setAdapter(new ImagePagerAdapter());
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    showCounter(page);
                }
            });
            // The jump is not animated. Opening at page 0 reports no page change, so the counter
            // is set directly below.
            pager.setCurrentItem(position, false);
            showCounter(position);
            if (!images.isEmpty()) {
                CourseFileTracker.markRead(this, getIntent());
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void showCounter(int page) {
        // Counting starts from one, so page index 2 of 5 reads "3 / 5"; with one picture or none
        // the text is blank.
        counterText.setText(images.size() > 1 ? (page + 1) + " / " + images.size() : "");
    }

    /** The local copy of a picture, where FileInfo names none: the images folder under the link's file name. */
    private String localPath(FileInfo info) {
        // A non-empty remote URL path on the FileInfo is used as the local path as it stands.
        return !TextUtils.isEmpty(info.getRemoteURLPath()) ? info.getRemoteURLPath()
                : AppUtils2.buildDownloadPath(0, false, AppUtils2.getFileNameFromPath(info.getRemoteURL()));
    }

    private void showImage(final ImageView view, FileInfo info) {
        final String path = localPath(info);
        if (AppUtils2.fileExists(path)) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        } else if (!TextUtils.isEmpty(info.getRemoteURL()) && AppUtils2.isNetworkAvailable()) {
            // The size string is used only when it is all digits; an empty or other text gives 0.
            long size = TextUtils.isEmpty(info.getSize()) || !TextUtils.isDigitsOnly(info.getSize()) ? 0 : Long.parseLong(info.getSize());
            CertificateDownloadTask task = new CertificateDownloadTask(this, false, false, info.getRemoteURL(), path, 0, size, TAG);
            task.execute();
            task.setDownloadCallback(success -> {
                // The download may finish after the screen is gone, so a destroyed activity's view
                // is left alone; on failure the page stays blank.
                if (success && !isDestroyed()) {
                    view.setImageBitmap(BitmapFactory.decodeFile(path));
                }
            });
        } else {
            // With neither a local copy nor a reachable link, the page stays empty and a message
            // says so.
            AppUtils.showMessage(this, getString(R.string.course_no_file));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.applyExitTransition(this);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(ImageFullScreenActivity.this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            showImage(view, images.get(position));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that was returned as the key. A page the pager drops is
            // rebuilt and reloaded through showImage when it is revisited.
            container.removeView((View) object);
        }
    }
}
