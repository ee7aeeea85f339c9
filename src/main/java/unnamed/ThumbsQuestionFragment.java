package unnamed;

import android.widget.LinearLayout;

import com.application.beans.QuizQuestion;

import java.util.ArrayList;

/**
 * Thumbs up or down: the options (a thumb up and a thumb down when the question has none); the
 * chosen thumb is the answer.
 */
public class ThumbsQuestionFragment extends QuestionFragment {

    public static ThumbsQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new ThumbsQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        ArrayList<String[]> options = getOptions();
        if (options.isEmpty()) {
            options.add(new String[]{"1", "\uD83D\uDC4D"});
            options.add(new String[]{"0", "\uD83D\uDC4E"});
        }
        addChoiceGroup(layout, options, true);
    }
}
