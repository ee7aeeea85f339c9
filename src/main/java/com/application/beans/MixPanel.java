package com.application.beans;

import unnamed.AppLogger;

/**
 * The app's event analytics. No analytics service is wired in this build: events are written to
 * the app's log.
 */
public class MixPanel {

    private static final String TAG = MixPanel.class.getSimpleName();
    private static MixPanel instance;

    public static synchronized MixPanel getInstance() {
        if (instance == null) {
            instance = new MixPanel();
        }
        return instance;
    }

    public void logIn_event() {
        AppLogger.log(TAG, "event: login");
    }
}
