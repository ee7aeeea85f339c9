package com.application.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.application.ui.view.AttachmentDialog;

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
}
