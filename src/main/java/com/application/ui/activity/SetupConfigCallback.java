/*
 * Receives the response to the configuration request made by fetchConfigurations. A success
 * response is stored in preferences and is parsed into the login flow at once only when showLoader
 * is true, which onResume passes only when the cached configuration is "{}". Any other response
 * opens an error dialog whose Retry, through RetryDialogCallback, repeats the request.
 */
package com.application.ui.activity;

import com.application.R;
import com.application.beans.LanguagesKeySet;
import com.application.utils.ApplicationLoader;

import unnamed.ApiRequestTask;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;

public class SetupConfigCallback implements ApiRequestTask.LoginRequestCallback {
    public final ConfiguredLoginActivity activity;
    public final boolean showLoader;

    public SetupConfigCallback(ConfiguredLoginActivity activity, boolean showLoader) {
        this.activity = activity;
        this.showLoader = showLoader;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (AppUtils2.isSuccessResponse(result)) {
                ApplicationLoader.getInstance().getPreferences().setLoginConfiguration(result);
                if (showLoader) {
                    activity.parseLoginFlow(result);
                }
            } else {
                AppLogger.log("abc", "default + ab");
                AppUtils.showDialog(activity, "Error", LanguagesKeySet.getInstance().getApp_check_your_internet_connection(activity.getString(R.string.app_check_your_internet_connection)), "Retry", new RetryDialogCallback(this));
            }
        } catch (Exception e) {
            AppLogger.logException(ConfiguredLoginActivity.TAG, e);
        }
    }
}
