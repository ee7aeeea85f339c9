package unnamed;

import android.widget.LinearLayout;

import com.application.beans.QuizQuestion;

import java.util.ArrayList;

/**
 * A mood in smileys: the options (five faces from sad to happy when the question has none); the
 * chosen face is the answer.
 */
public class SmileysQuestionFragment extends QuestionFragment {

    public static final String[] FACES = {"\uD83D\uDE1E", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE04"};

    public static SmileysQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new SmileysQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        ArrayList<String[]> options = getOptions();
        if (options.isEmpty()) {
            for (int i = 0; i < FACES.length; i++) {
                options.add(new String[]{String.valueOf(i + 1), FACES[i]});
            }
        }
        addChoiceGroup(layout, options, true);
    }
}
