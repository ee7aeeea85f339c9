package unnamed;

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
public class QuizLauncher extends NextCourseLauncher {

    private static final String TAG = QuizLauncher.class.getSimpleName();

    private QuizLauncher(Context context, Universal universal, ArrayList<Course> courses, int position, String moduleId) {
        super(context, universal, courses, position, moduleId);
    }

    public static QuizLauncher create(Context context, Universal universal, ArrayList<Course> courses, int position, String moduleId) {
        return new QuizLauncher(context, universal, courses, position, moduleId);
    }

    /** The feedback row (named "Feedback", always last) opens the feedback; any other the quiz. */
    @Override
    public void launch() {
        try {
            boolean isFeedback = courses.get(position).getmName().equalsIgnoreCase("Feedback");
            open(new Intent(context, isFeedback ? FeedbackActivity.class : QuizActivity.class));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
