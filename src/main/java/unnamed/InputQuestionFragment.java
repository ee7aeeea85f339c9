/*
 * buildAnswerView, given the layout by QuestionFragment, makes one EditText and picks its input
 * type from the question's element. It fills the field with the stored answer and reports each
 * edit through updateAnswer.
 */
package unnamed;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.application.beans.QuizQuestion;

/**
 * A typed answer: one text field, whose keyboard follows the element (input:numeric,
 * input:email, textarea...); the trimmed text is the answer.
 */
public class InputQuestionFragment extends QuestionFragment {

    public EditText inputView;

    public static InputQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new InputQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        inputView = new EditText(getContext());
        // The element is compared in lower case; a null element acts as "" and gets plain text.
        String element = question.getElement() == null ? "" : question.getElement().toLowerCase();
        // endsWith would also match "alphanumeric", so that case is excluded. "input:alphanumeric"
        // falls through to plain text, while "input:numeric" gets a decimal number pad; "textarea"
        // must match whole and gives a field three lines high.
        if (element.endsWith("numeric") && !element.endsWith("alphanumeric")) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (element.endsWith("email")) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (element.equals("textarea")) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputView.setMinLines(3);
        } else {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The stored answer is set before the watcher is added, so filling it in does not count as
        // an edit.
        inputView.setText(question.getUserAnswerValue());
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAnswer("", s.toString().trim());
            }
        });
        layout.addView(inputView);
    }
}
