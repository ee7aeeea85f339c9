package com.application.ui.materialdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import unnamed.AppLogger;

/**
 * A message dialog with one coloured OK-style button, built step by step through its Builder; the
 * button tells the callback, which usually dismisses the dialog.
 */
public class StyledDialog {

    private static final String TAG = StyledDialog.class.getSimpleName();

    public AlertDialog dialog;

    /** Told which button was tapped. */
    public abstract static class ButtonCallback {
        public void onPositive(StyledDialog dialog) {
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static class Builder {
        public Context context;
        public String content, positiveText;
        public int contentColor, positiveColor;
        public boolean cancelable = true;
        public ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public StyledDialog show() {
            final StyledDialog styledDialog = new StyledDialog();
            styledDialog.dialog = new AlertDialog.Builder(context)
                    .setMessage(content)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (callback != null) {
                                callback.onPositive(styledDialog);
                            }
                        }
                    })
                    .show();
            try {
                TextView message = styledDialog.dialog.findViewById(android.R.id.message);
                if (message != null && contentColor != 0) {
                    message.setTextColor(contentColor);
                }
                Button positive = styledDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positive != null && positiveColor != 0) {
                    positive.setTextColor(positiveColor);
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
            return styledDialog;
        }
    }
}
