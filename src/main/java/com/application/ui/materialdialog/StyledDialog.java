/*
 * A message dialog with a single positive button, built on MaterialDialog.Builder. Each Builder
 * setter forwards to the wrapped builder, except callback, which is kept back because its type
 * takes a StyledDialog. show() creates the wrapper and installs a MaterialDialog callback that
 * forwards positive taps as the wrapper. It then shows the dialog and stores the AlertDialog in
 * the wrapper, so callers can dismiss it later.
 */
package com.application.ui.materialdialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import unnamed.AppLogger;

/**
 * A message dialog with one coloured OK-style button, built step by step through its Builder (a
 * MaterialDialog underneath); the button tells the callback, which usually dismisses the dialog.
 */
public class StyledDialog {

    private static final String TAG = StyledDialog.class.getSimpleName();

    /**
     * Null until Builder.show() assigns it.
     */
    public AlertDialog dialog;

    /** Told which button was tapped. */
    public abstract static class ButtonCallback {
        public void onPositive(StyledDialog dialog) {
        }
    }

    public void dismiss() {
        try {
            // Does nothing when there is no dialog or it is no longer showing; any exception from
            // dismiss is logged, not thrown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static class Builder {
        private final MaterialDialog.Builder builder;
        /**
         * Stays null unless callback() is called, in which case a positive tap has no listener to
         * reach.
         */
        private ButtonCallback callback;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder content(String content) {
            builder.content(content);
            return this;
        }

        public Builder contentColor(int color) {
            builder.contentColor(color);
            return this;
        }

        public Builder positiveText(String text) {
            builder.positiveText(text);
            return this;
        }

        public Builder positiveColor(int color) {
            builder.positiveColor(color);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public StyledDialog show() {
            final StyledDialog styledDialog = new StyledDialog();
            // The wrapper is captured before its dialog field is assigned; the tap comes after
            // show() returns, so the callback already sees that field set. Negative taps are not
            // forwarded.
            styledDialog.dialog = builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    if (callback != null) {
                        callback.onPositive(styledDialog);
                    }
                }
            }).show();
            return styledDialog;
        }
    }
}
