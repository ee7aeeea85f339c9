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

    /** Empties every table of the app's local data, through the provider so screens see it. */
    public static void clearAllTables() {
        android.content.ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();
        for (DbHelper.Table table : DbHelper.TABLES) {
            try {
                resolver.delete(android.net.Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + table.name), null, null);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    // ---- members for login and start ----

    /** A dialog with a title, a message and one button; every button goes to the callback. */
    public static void showDialog(Activity activity, String title, String message, String button, com.application.ui.materialdialog.MaterialDialog.ButtonCallback callback) {
        try {
            if (activity != null && !activity.isFinishing()) {
                new com.application.ui.materialdialog.MaterialDialog.Builder(activity).title(title).content(message).positiveText(button).callback(callback).show();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Writing to shared storage needs WRITE_EXTERNAL_STORAGE below API 29 (scoped storage). */
    public static boolean needsWriteStoragePermission() {
        return usesLegacyStorage();
    }

    /** Input fields keep their tinted background from API 21. */
    public static boolean supportsInputBackground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void showKeyboard(android.view.View view) {
        try {
            android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static void hideKeyboard(android.view.View view) {
        try {
            android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
    // ---- members for courses ----

    /** The platform's PdfRenderer is there from API 21. */
    public static boolean isPdfRendererSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The app honours the hide-stats flag a post carries. */
    public static boolean isStatsHidingEnabled() {
        return true;
    }

    /** List rows fade in as they appear. */
    public static boolean isAdapterAnimationEnabled() {
        return true;
    }

    /** The WebView settings the app sets (zoom display, file URL access, media gesture) are there from API 17. */
    public static boolean canConfigureWebView() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** From API 24 a file is handed to another app or player through a content URI, not a file URI. */
    public static boolean requiresFileProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** The video screen plays without a title bar or status bar. */
    public static boolean isFullScreenEnabled() {
        return true;
    }
    // ---- members for quizzes ----
    /** Lays the view out again, e.g. a pager after its page changed. */
    public static void refreshView(android.view.View view) {
        view.requestLayout();
        view.invalidate();
    }

    /** Runs the work on the main thread. */
    public static void runOnUiThread(Runnable runnable) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }

    // ---- members for events, conferences, awards, points, dashboard ----
    /** Runs the work on the main thread after the delay in milliseconds. */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    private static java.lang.ref.WeakReference<Activity> currentActivity;

    /** Keeps the screen now in front, for helpers that need a screen rather than the app's context. */
    public static void initializeContext(Activity activity) {
        currentActivity = new java.lang.ref.WeakReference<Activity>(activity);
    }

    /** A large screen (smallest width at least 600 dp). */
    public static boolean isTablet() {
        return ApplicationLoader.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") in milliseconds; a value that can't be read never comes (Long.MAX_VALUE). */
    public static long parseDateTimeMillis(String value) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(value).getTime();
            } catch (Exception e) {
                AppLogger.log(TAG, "not " + pattern + ": " + value);
            }
        }
        return Long.MAX_VALUE;
    }

    /** A date "yyyy-MM-dd" and a time "HH:mm:ss" in milliseconds, or 0 when they can't be read. */
    public static long parseDateAndTimeMillis(String date, String time) {
        return AppUtils2.parseTimestamp(date + " " + time);
    }

    /** A count as it fits a list row: 950, 1.2K, 3.4M; anything that is not a number as it is. */
    public static String formatCompactNumber(String value) {
        try {
            long n = Long.parseLong(value.trim());
            if (n < 1000) {
                return String.valueOf(n);
            }
            String[] units = {"K", "M", "B"};
            double scaled = n;
            int unit = -1;
            while (scaled >= 1000 && unit < units.length - 1) {
                scaled /= 1000;
                unit++;
            }
            String text = String.format(java.util.Locale.US, "%.1f", scaled);
            return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + units[unit];
        } catch (Exception e) {
            return value == null ? "0" : value;
        }
    }

    /** "yyyy-MM-dd" as "dd MMM yyyy", e.g. "05 Mar 2024"; anything else as it is. */
    public static String formatDateMonthYear(String date) {
        try {
            return new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault())
                    .format(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** "HH:mm:ss" as "hh:mm AM", e.g. "14:05:00" gives "02:05 PM"; anything else as it is. */
    public static String formatTime12(String time) {
        try {
            return new java.text.SimpleDateFormat("hh:mm aa", java.util.Locale.US)
                    .format(new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).parse(time)).toUpperCase();
        } catch (Exception e) {
            return time;
        }
    }

    /** The sender line of a list row: "by, dd MMM yyyy hh:mm AM". */
    public static String buildAuthorLine(String by, String date, String time) {
        return by + ", " + formatDateMonthYear(date) + " " + formatTime12(time);
    }
    // ---- members for the discussion forum ----

    /** A message the user confirms with OK. */
    public static void showAlert(Activity activity, String message) {
        showAlert(activity, message, null);
    }

    /** A message the user confirms with OK, which goes on to the listener. */
    public static void showAlert(Activity activity, String message, android.content.DialogInterface.OnClickListener onOk) {
        new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, onOk).show();
    }

    /** A picked content URI is resolved through its document provider from API 19. */
    public static boolean requiresPathResolution() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** External storage is still shared, not scoped, below API 29. */
    public static boolean usesReadExternalStorage() {
        return usesLegacyStorage();
    }
    // ---- members for grievances, captures, to-dos ----

    /** The language chosen in the app differs from the device's, so screens wrap their context in it. */
    public static boolean requiresLocaleWrapper() {
        String code = ApplicationLoader.getInstance().getPreferences().getAppLanguageCode();
        return !android.text.TextUtils.isEmpty(code) && !code.equalsIgnoreCase(java.util.Locale.getDefault().getLanguage());
    }

    /** Shared storage is scoped from API 29: files are picked through the system picker and copied in. */
    public static boolean usesScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Below API 29 files are picked by path, through the app's own file manager. */
    public static boolean usesLegacyStorage() {
        return !usesScopedStorage();
    }

    /** The server's message after a successful submit, confirmed with OK (which goes to the callback). */
    public static void showSuccessDialog(Activity activity, String message, com.application.ui.materialdialog.MaterialDialog.ButtonCallback callback) {
        try {
            if (activity != null && !activity.isFinishing()) {
                com.application.ui.materialdialog.MaterialDialog dialog = new com.application.ui.materialdialog.MaterialDialog.Builder(activity)
                        .content(message)
                        .positiveText(com.application.beans.LanguagesKeySet.getInstance().getApp_ok("OK"))
                        .callback(callback)
                        .build();
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
