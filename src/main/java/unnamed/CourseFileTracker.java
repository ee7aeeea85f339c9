package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.Universal;
import com.application.ui.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Marks the course file that a viewer (PDF, image, audio) shows as read, as the course screen
 * does for the files it opens itself: in the file table, in the course list the viewer was given,
 * and as a View action. Only course (training) content is tracked.
 */
public class CourseFileTracker {

    private static final String TAG = CourseFileTracker.class.getSimpleName();

    public static void markRead(BaseActivity activity, Intent intent) {
        try {
            if (!"training".equalsIgnoreCase(intent.getStringExtra("category"))) {
                return;
            }
            ArrayList<Course> courses = intent.getParcelableArrayListExtra("course");
            int position = intent.getIntExtra("position", -1);
            Course course = courses != null && position >= 0 && position < courses.size() ? courses.get(position) : null;
            String fileId = course != null ? course.getmFileID() : intent.getStringExtra("fileid");
            if (TextUtils.isEmpty(fileId)) {
                return;
            }
            boolean wasRead = course != null && course.isRead();
            ContentValues values = new ContentValues();
            values.put("_isread", String.valueOf(true));
            activity.getContentResolver().update(FileInfoContract.CONTENT_URI, values, "_fileid=?", new String[]{fileId});
            if (course != null) {
                course.setRead(true);
            }
            Universal universal = intent.getParcelableExtra("universal_object");
            if ((universal == null || !universal.getIsArchived()) && activity.hasAccess(wasRead)) {
                DataCleaner.updateFileAction(fileId, Actions.getInstance().getView(), "");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
