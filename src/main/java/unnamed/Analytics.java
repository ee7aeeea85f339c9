package unnamed;

import android.content.Context;

/**
 * The app's analytics wrapper. No analytics service is wired in this build: screens and events
 * are written to the app's log.
 */
public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    public static void trackScreen(String screenName, Context context) {
        AppLogger.log(TAG, "screen: " + screenName);
    }

    public static void trackEvent(String category, String action) {
        AppLogger.log(TAG, "event: " + category + " / " + action);
    }
}
