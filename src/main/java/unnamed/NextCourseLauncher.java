/*
 * Turns one row of a course list into a started viewer. launch maps the row's file type to a code
 * and picks the viewer and its file extras, and open adds the course-wide extras and starts it.
 * All five fields are set at construction, so one instance launches one row; callers use create
 * and then launch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.application.beans.Course;
import com.application.beans.FileInfo;
import com.application.beans.Universal;
import com.application.ui.activity.AudioFullScreenActivity;
import com.application.ui.activity.ImageFullScreenActivity;
import com.application.ui.activity.PdfRendererActivity;
import com.application.ui.activity.PdfViewerActivity;
import com.application.ui.activity.VideoFullScreenActivity;
import com.application.ui.activity.WebViewActivity;

import java.util.ArrayList;

/**
 * Opens the course row at a position in its viewer, with the extras the course screen gives,
 * from a viewer's Next button; the viewer that asks closes, so Back returns to the course. Quiz
 * and feedback rows go through QuizLauncher; Word, PowerPoint and Excel files to another app.
 */
public class NextCourseLauncher {

    private static final String TAG = NextCourseLauncher.class.getSimpleName();

    protected final Context context;
    protected final Universal universal;
    protected final ArrayList<Course> courses;
    protected final int position;
    protected final String moduleId;

    protected NextCourseLauncher(Context context, Universal universal, ArrayList<Course> courses, int position, String moduleId) {
        this.context = context;
        this.universal = universal;
        this.courses = courses;
        this.position = position;
        this.moduleId = moduleId;
    }

    public static NextCourseLauncher create(Context context, Universal universal, ArrayList<Course> courses, int position, String moduleId) {
        return new NextCourseLauncher(context, universal, courses, position, moduleId);
    }

    public void launch() {
        try {
            // A position outside the list throws here; the exception is caught below and logged,
            // and nothing opens.
            Course course = courses.get(position);
            int type = AppUtils2.getTypeCode(course.getmFileType());
            // Codes 10 and 11 return before any intent is built, so QuizLauncher gets the same
            // five values and none of the extras below.
            if (type == 10 || type == 11) {
                QuizLauncher.create(context, universal, courses, position, moduleId).launch();
                return;
            }
            Intent intent;
            switch (type) {
                case 0:
                    intent = new Intent(context, ImageFullScreenActivity.class);
                    ArrayList<FileInfo> files = new ArrayList<>();
                    files.add(course.getFileInfo());
                    intent.putExtra("object", files);
                    break;
                case 1:
                    intent = new Intent(context, VideoFullScreenActivity.class);
                    // ishideseekbar is true while the row is unread and false once it has been
                    // read.
                    intent.putExtra("ishideseekbar", !course.isRead());
                    break;
                case 2:
                    intent = new Intent(context, AudioFullScreenActivity.class);
                    intent.putExtra("ishideseekbar", !course.isRead());
                    break;
                case 4:
                    // AppUtils.isPdfRendererSupported chooses the viewer, and both viewers get the
                    // file path under the same extra name.
                    intent = new Intent(context, AppUtils.isPdfRendererSupported() ? PdfRendererActivity.class : PdfViewerActivity.class);
                    intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", course.getmFilePath());
                    break;
                case 27:
                case 28:
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("activityTitle", "scorm");
                    intent.putExtra("link", course.getmURL());
                    break;
                default:
                    // Every other code lands here. Nothing opens unless the context is an Activity
                    // and the file is on disk, and either way the method returns before open, so
                    // the asking screen stays open.
                    if (context instanceof Activity && AppUtils2.fileExists(course.getmFilePath())) {
                        // Codes 5 and 6 pick their own types, and every other code falls to
                        // application/msword.
                        String mime = type == 5 ? "application/vnd.ms-powerpoint" : type == 6 ? "application/vnd.ms-excel" : "application/msword";
                        ExternalAppLauncher.open((Activity) context, course.getmFilePath(), mime, "com.microsoft.office.officehubrow");
                    }
                    return;
            }
            intent.putExtra("path", course.getmFilePath());
            intent.putExtra("filelink", course.getmFileLink());
            intent.putExtra("filesize", course.getmFileSize());
            intent.putExtra("fileid", course.getmFileID());
            // Every viewer opened through open starts at time 0.
            intent.putExtra("time", 0);
            open(intent);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Starts the viewer with the course, the row's position and the module, and closes the
     * screen that asked.
     */
    protected void open(Intent intent) {
        // category is training whatever the module, and moduleId is the value passed to create
        // rather than the post's own.
        intent.putExtra("id", universal.getBroadcastID());
        intent.putExtra("category", "training");
        intent.putExtra("moduleId", moduleId);
        intent.putParcelableArrayListExtra("course", courses);
        intent.putExtra("position", position);
        intent.putExtra("universal_object", universal);
        context.startActivity(intent);
        // finish and the transition both need an Activity, so with any other context the viewer
        // starts and nothing closes.
        if (context instanceof Activity) {
            AppUtils.applyEnterTransition((Activity) context);
            ((Activity) context).finish();
        }
    }
}
