package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.application.beans.Course;
import com.application.beans.Universal;
import com.application.ui.activity.FeedbackActivity;
import com.application.ui.activity.QuizActivity;

import java.util.ArrayList;

/**
 * Opens the quiz or the feedback of a course at a row of its items, as the course screen opens
 * them: the score screen uses it to retake the quiz and to go on to the feedback.
 */
public class QuizLauncher {

    private static final String TAG = QuizLauncher.class.getSimpleName();

    public Context context;
    public Universal universal;
    public ArrayList<Course> courses;
    public int position;
    public String moduleId;

    public static QuizLauncher create(Context context, Universal universal, ArrayList<Course> courses, int position, String moduleId) {
        QuizLauncher launcher = new QuizLauncher();
        launcher.context = context;
        launcher.universal = universal;
        launcher.courses = courses;
        launcher.position = position;
        launcher.moduleId = moduleId;
        return launcher;
    }

    /** The feedback row (named "Feedback", always last) opens the feedback; any other the quiz. */
    public void launch() {
        try {
            boolean isFeedback = courses.get(position).getmName().equalsIgnoreCase("Feedback");
            Intent intent = new Intent(context, isFeedback ? FeedbackActivity.class : QuizActivity.class);
            intent.putExtra("id", universal.getBroadcastID());
            intent.putExtra("category", "training");
            intent.putExtra("moduleId", moduleId);
            intent.putParcelableArrayListExtra("course", courses);
            intent.putExtra("position", position);
            intent.putExtra("universal_object", universal);
            context.startActivity(intent);
            if (context instanceof Activity) {
                AppUtils.applyEnterTransition((Activity) context);
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
