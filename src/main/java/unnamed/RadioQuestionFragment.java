package unnamed;

import android.widget.LinearLayout;

import com.application.beans.QuizQuestion;

/**
 * A question with one right option: a radio button per option; the chosen option's id and text
 * are the answer.
 */
public class RadioQuestionFragment extends QuestionFragment {

    public static RadioQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new RadioQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        addChoiceGroup(layout, getOptions(), false);
    }
}
