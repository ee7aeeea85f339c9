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

    /** A detail screen opened from a list or a notification (from: where it was opened from). */
    public void screenVisitedDetails(String moduleId, Universal universal, int from) {
        AppLogger.log(TAG, "screen: details of " + (universal == null ? "" : universal.getBroadcastID()) + " in module " + moduleId + " from " + from);
    }

    /** A user action with up to fourteen properties; only the ones given are written. */
    public void actionPerformed(String action, String p1, String p2, String p3, String p4, String p5, String p6, String p7,
                                String p8, String p9, String p10, String p11, String p12, String p13, String p14) {
        StringBuilder text = new StringBuilder("event: ").append(action);
        for (String p : new String[]{p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14}) {
            if (p != null && !p.isEmpty()) {
                text.append(" | ").append(p);
            }
        }
        AppLogger.log(TAG, text.toString());
    }

    /** A post opened. */
    public void broadcast_click_event(String title, String moduleName) {
        AppLogger.log(TAG, "event: opened " + title + " in " + moduleName);
    }

    /** A file of a post opened or viewed to the end (action says which). */
    public void file_click_event(String fileType, String moduleName, String title, String action) {
        AppLogger.log(TAG, "event: " + action + " " + fileType + " file of " + title + " in " + moduleName);
    }

    /** A quiz or feedback attempted, timed out or retaken (action says which). */
    public void quizFeedBackAttemptedEvent(String moduleName, String title, String action) {
        AppLogger.log(TAG, "event: " + action + " " + title + " in " + moduleName);
    }
    /** A screen of the home shell shown (with the optional section, tag and id it shows). */
    public void screenVisited(String screen, String section, String tag, String id) {
        AppLogger.log(TAG, "screen: " + screen + (section == null ? "" : " | " + section) + (tag == null ? "" : " | " + tag) + (id == null ? "" : " | " + id));
    }

    public void logout_event() {
        AppLogger.log(TAG, "event: logout");
    }
}
