package com.application.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.ui.view.AttachmentDialog;

import unnamed.ActionEvent;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CertificateDownloadTask;

/**
 * The base of the content screens: what they share beyond BaseActivity, such as sharing a text
 * through the apps that can send it.
 */
public class TypefaceActivity extends BaseActivity {

    /** Adds one item per app that can send the text; a tap sends it through that app. */
    public AttachmentDialog.AttachmentDialogBuilder shareText(AttachmentDialog.AttachmentDialogBuilder builder, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        int order = 0;
        for (ResolveInfo info : getPackageManager().queryIntentActivities(send, 0)) {
            Intent target = new Intent(send).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            builder.getMenu().add(0, order, order++, info.loadLabel(getPackageManager())).setOnMenuItemClickListener(item -> {
                startActivity(target);
                return true;
            });
        }
        return builder;
    }

    /** A grey ripple over the view when it is touched (for buttons on a light background). */
    public void applyGrayRipple(View view) {
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(Color.argb(61, 0, 0, 0)), null, null));
    }

    /**
     * Runs open when the file is at path; else downloads it (type code as AppUtils2.getTypeCode
     * gives) from fileLink to path first, the progress view showing meanwhile, and then opens it,
     * or tells the user it can't be had.
     */
    public void openOrDownload(String path, String fileLink, String fileSize, int typeCode, View progress, Runnable open) {
        if (AppUtils2.fileExists(path)) {
            open.run();
            return;
        }
        if (TextUtils.isEmpty(fileLink) || TextUtils.isEmpty(path) || !AppUtils2.isNetworkAvailable()) {
            AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_file_not_available(getString(R.string.app_file_not_available)));
            return;
        }
        progress.setVisibility(View.VISIBLE);
        long size = TextUtils.isEmpty(fileSize) || !TextUtils.isDigitsOnly(fileSize) ? 0 : Long.parseLong(fileSize);
        CertificateDownloadTask task = new CertificateDownloadTask(this, false, false, fileLink, path, typeCode, size, getClass().getSimpleName());
        task.execute();
        task.setDownloadCallback(success -> {
            if (isDestroyed()) {
                return;
            }
            progress.setVisibility(View.GONE);
            if (success && AppUtils2.fileExists(path)) {
                open.run();
            } else {
                AppUtils.showMessage(this, LanguagesKeySet.getInstance().getApp_please_download_again_by_clicking_download(getString(R.string.app_please_download_again_by_clicking_download)));
            }
        });
    }

    /**
     * While registered, a user action told by another screen (ActionEvent) refreshes this
     * screen's options menu, which shows the like state of its item.
     */
    public final Presenter presenter = new Presenter();

    public class Presenter {
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshOptionsMenu();
            }
        };

        public void register(Activity activity) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ActionEvent.ACTION));
        }

        public void unregister(Activity activity) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    /** The reaction the user just gave (a heart for a like), shown for a moment over the screen. */
    public void showEmojiReactionDialog(Context context, int drawableRes) {
        ImageView reaction = new ImageView(context);
        reaction.setImageResource(drawableRes);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(reaction);
        dialog.show();
        reaction.postDelayed(dialog::dismiss, 1000);
    }

    /** 1 for a module whose items are taken in order (a training course), else 0. */
    public int getModuleType(String category) {
        return "training".equalsIgnoreCase(category) ? 1 : 0;
    }
}
