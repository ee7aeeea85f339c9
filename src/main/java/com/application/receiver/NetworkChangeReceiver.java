package com.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.application.beans.TagReporting;

import unnamed.AppLogger;
import unnamed.AppUtils2;

/**
 * Told when the connection changes: once the network is back, the requests queued while offline
 * (statistics, answers, uploads) are sent.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean connected = AppUtils2.isNetworkAvailable();
            if (connected) {
                TagReporting.syncOfflineReport(context, connected);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
