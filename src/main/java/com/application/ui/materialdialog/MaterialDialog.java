package com.application.ui.materialdialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog: a title, a message and up to three buttons, each reported to a ButtonCallback.
 */
public class MaterialDialog extends AlertDialog {

    /** Told which button was pressed; each method does nothing unless overridden. */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    protected MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public final Context context;
        public CharSequence title, content, positiveText;
        public ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (callback == null) {
                        return;
                    }
                    if (which == BUTTON_POSITIVE) {
                        callback.onPositive(dialog);
                    } else if (which == BUTTON_NEGATIVE) {
                        callback.onNegative(dialog);
                    } else {
                        callback.onNeutral(dialog);
                    }
                }
            };
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, listener);
            }
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
