package unnamed;

import android.database.Cursor;

import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records what the user does with content (read, like, view, accept...) as statistics for the
 * server: each action is queued in the offline-sync table and sent to statistics/bulk as soon as
 * the network allows.
 */
public class DataCleaner {

    private static final String TAG = DataCleaner.class.getSimpleName();
    public static final String STATISTICS_URL = "https://sync.example/api/statistics/bulk";

    /**
     * Whether the course screen has already written the completion of the open course; a click
     * on a course item clears it so the completion can be written again.
     */
    public static boolean isReadSynced = false;

    /** Records an action on a post; the category (training, mobcast, QuestionBank...) goes to the log. */
    public static void updateContentAction(String contentId, String moduleId, String category, String actionId, String actionValue) {
        AppLogger.log(TAG, category + " " + contentId + " action " + actionId);
        queueAction(contentId, moduleId, null, actionId, actionValue, false);
    }

    /** Takes back an action on a post (an unlike, or an accept or decline changed afterwards). */
    public static void undoAction(String contentId, String moduleId, String category, String actionId, String actionValue) {
        AppLogger.log(TAG, category + " " + contentId + " undo " + actionId);
        queueAction(contentId, moduleId, null, actionId, actionValue, true);
    }

    /** Records an action on one file of a post, found in the file table. */
    public static void updateFileAction(String fileId, String actionId, String actionValue) {
        String broadcastId = "";
        String moduleId = "";
        try {
            Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(FileInfoContract.CONTENT_URI,
                    new String[]{"_broadcastid", "_moduleid"}, "_fileid=?", new String[]{fileId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    broadcastId = cursor.getString(0);
                    moduleId = cursor.getString(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        queueAction(broadcastId, moduleId, fileId, actionId, actionValue, false);
    }

    private static void queueAction(String broadcastId, String moduleId, String fileId, String actionId, String actionValue, boolean isRevert) {
        try {
            String tagId = "0";
            Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(BroadcastContract.CONTENT_URI,
                    new String[]{"_tagid"}, "_broadcastid=?", new String[]{"" + broadcastId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    tagId = cursor.getString(0);
                }
                cursor.close();
            }
            JSONObject action = new JSONObject();
            action.put("BroadcastID", broadcastId);
            action.put("ModuleID", moduleId);
            action.put("TagID", tagId);
            if (fileId != null) {
                action.put("FileID", fileId);
            }
            action.put("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
            action.put("ActionID", actionId);
            action.put("ActionValue", actionValue);
            action.put("IsRevert", isRevert);
            AppUtils2.saveOfflineSyncRequest(STATISTICS_URL, new JSONArray().put(action).toString(), 1);
            AppUtils2.startOfflineSync(ApplicationLoader.getAppContext(), 0);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
