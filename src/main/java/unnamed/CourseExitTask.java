package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.Universal;

import java.util.ArrayList;

/**
 * Runs when the user leaves a course: once every row from the given one on is read (files,
 * quiz and feedback alike), the course is stored as read and its Read action queued, so the
 * course lists show it done. Works off the main thread.
 */
public class CourseExitTask extends Thread {

    private static final String TAG = CourseExitTask.class.getSimpleName();

    private Context context;
    private Universal universal;
    private ArrayList<Course> courses;
    private int position;
    private String moduleId;

    public static CourseExitTask create(Context context, Universal universal, ArrayList<Course> courses, int position, String moduleId) {
        CourseExitTask task = new CourseExitTask();
        task.context = context.getApplicationContext();
        task.universal = universal;
        task.courses = new ArrayList<>(courses);
        task.position = position;
        task.moduleId = moduleId;
        return task;
    }

    @Override
    public void run() {
        try {
            if (universal == null || courses.isEmpty()) {
                return;
            }
            for (int i = position; i < courses.size(); i++) {
                if (!courses.get(i).isRead()) {
                    return;
                }
            }
            ContentResolver resolver = context.getContentResolver();
            String[] keys = new String[]{universal.getModuleID(), universal.getBroadcastID()};
            // The stored row, not the screen's copy, tells whether the completion is already written.
            Cursor cursor = resolver.query(BroadcastContract.CONTENT_URI, new String[]{"_isread"}, "_moduleid=? AND _broadcastid=?", keys, null);
            boolean stored = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String isRead = cursor.getString(0);
                    stored = "true".equalsIgnoreCase(isRead) || "1".equals(isRead);
                }
                cursor.close();
            }
            if (stored) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("_moduleid", universal.getModuleID());
            values.put("_broadcastid", universal.getBroadcastID());
            values.put("_isread", String.valueOf(true));
            UniversalContentFetcher.getInstance().insertOrUpdate(context, resolver, BroadcastContract.CONTENT_URI, values, false, "", null);
            if (!universal.getIsArchived()) {
                DataCleaner.updateContentAction(universal.getBroadcastID(), moduleId, "training", Actions.getInstance().getRead(), "");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
