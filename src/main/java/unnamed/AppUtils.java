package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.application.utils.ApplicationLoader;

/**
 * The app's helpers for screens: transitions, messages and platform checks.
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    public static void applyEnterTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** AsyncTask's thread pool executor is there from API 11. */
    public static boolean supportsThreadPoolExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Dangerous permissions are asked at run time from API 23. */
    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Empties every table of the app's local data. */
    public static void clearAllTables() {
        Context context = ApplicationLoader.getAppContext();
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
    }

    // ---- members for login and start (issues 2, 3) ----
    // ---- members for local data (issue 4) ----
    // ---- members for the home shell (issue 5) ----
    // ---- members for courses (issue 6) ----
    // ---- members for quizzes (issue 7) ----
    // ---- members for events, conferences, awards, points, dashboard (issue 8) ----
    // ---- members for the discussion forum (issue 9) ----
    // ---- members for grievances, captures, to-dos (issue 10) ----
    // ---- members for sales assist and QR attendance (issue 11) ----
}
