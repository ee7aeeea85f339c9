package unnamed;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.application.beans.QuizQuestion;

import java.util.ArrayList;

/**
 * A point on a scale: the options side by side (1 to 10 when the question has none); the chosen
 * point is the answer.
 */
public class ScaleQuestionFragment extends QuestionFragment {

    public static ScaleQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new ScaleQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        ArrayList<String[]> options = getOptions();
        if (options.isEmpty()) {
            for (int i = 1; i <= 10; i++) {
                options.add(new String[]{String.valueOf(i), String.valueOf(i)});
            }
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        scrollView.addView(row);
        addChoiceGroup(row, options, true);
        layout.addView(scrollView);
    }
}
