package unnamed;

import android.util.Log;

/**
 * The app's log: debug messages and caught exceptions, under the caller's tag.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
