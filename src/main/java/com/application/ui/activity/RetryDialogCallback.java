/*
 * Handles the buttons of the error dialog SetupConfigCallback shows after a failed configuration
 * request. Whichever of the three buttons is pressed, it calls the activity's fetchConfigurations
 * again with the callback's original showLoader, so the retry behaves like the first attempt.
 */
package com.application.ui.activity;

import com.application.ui.materialdialog.MaterialDialog;

public class RetryDialogCallback extends MaterialDialog.ButtonCallback {

    public final SetupConfigCallback callback;

    public RetryDialogCallback(SetupConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        callback.activity.fetchConfigurations(callback.showLoader);
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        callback.activity.fetchConfigurations(callback.showLoader);
    }

    @Override
    public void onNeutral(MaterialDialog dialog) {
        super.onNeutral(dialog);
        callback.activity.fetchConfigurations(callback.showLoader);
    }
}
