package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import org.json.JSONObject;

import java.io.File;

/**
 * The app's helpers for server responses, network, files and modules.
 */
public class AppUtils2 {

    private static final String TAG = AppUtils2.class.getSimpleName();

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A response succeeds when its "status_code" is a 2xx code. */
    public static boolean isSuccessResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                int code = new JSONObject(response).optInt("status_code", 0);
                return code >= 200 && code < 300;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return false;
    }

    /** The server's "message" of a response, or an empty string. */
    public static String getResponseMessage(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                return new JSONObject(response).optString("message", "");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return "";
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static LoadingDialog loader;

    /** Shows the app's one shared loading dialog with the message; a second call replaces the first. */
    public static void showLoader(Context context, String message) {
        try {
            dismissLoader();
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                loader = new LoadingDialog(context);
                loader.setMessage(message);
                loader.setCancelable(false);
                loader.show();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static void dismissLoader() {
        try {
            if (loader != null && loader.isShowing()) {
                loader.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        loader = null;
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
