package com.application.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppLogger;

/**
 * The base of the screens where the user writes posts and replies with attachments.
 */
public class CommentsActivity extends TypefaceActivity {

    private static final String TAG = CommentsActivity.class.getSimpleName();
    private static final int MAX_SIDE = 1280;

    /**
     * A copy of the image, at most 1280 pixels on its longer side, as JPEG in the cache folder;
     * the original stays as it is. Null when the image can't be read.
     */
    public File compressImage(File source, Context context) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                return null;
            }
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > MAX_SIDE) {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, bitmap.getWidth() * MAX_SIDE / longer),
                        Math.max(1, bitmap.getHeight() * MAX_SIDE / longer), true);
            }
            File target = new File(context.getCacheDir(), "compressed_" + source.getName() + ".jpg");
            FileOutputStream out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return target;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return null;
        }
    }
}
