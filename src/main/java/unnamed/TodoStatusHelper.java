package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.text.TextUtils;

/**
 * Keeps the stored status of a to-do task (0 assigned, 1 submitted, 2 approved, 3 rejected) in
 * step with the status its detail screen shows, so the task list shows the same.
 */
public class TodoStatusHelper {

    private static final String TAG = TodoStatusHelper.class.getSimpleName();

    public static void updateStatus(Activity activity, String moduleId, String broadcastId, String status) {
        try {
            if (TextUtils.isEmpty(moduleId) || TextUtils.isEmpty(broadcastId)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("_isapproved", status);
            activity.getContentResolver().update(BroadcastContract.CONTENT_URI, values,
                    "_moduleid = ? AND _broadcastid = ?", new String[]{moduleId, broadcastId});
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
