/*
 * Builds one check box per option and ticks those whose id is in the stored comma-separated
 * answer. On every tick change it rebuilds the whole answer from all the boxes and passes it to
 * updateAnswer.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.application.beans.QuizQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A question with several right options: a check box per option; the answer is the ticked
 * options' ids joined by commas, in the options' order, and their texts.
 */
public class CheckboxQuestionFragment extends QuestionFragment {

    /**
     * Kept in the same order as the options list, so index i in the listener maps box i to option
     * i.
     */
    public ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    public static CheckboxQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new CheckboxQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        // Cleared so that a rebuilt view leaves no old boxes that would break that index match.
        checkBoxes.clear();
        final ArrayList<String[]> options = getOptions();
        List<String> chosen = Arrays.asList(question.getUserAnswerId().split(","));
        for (String[] option : options) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(option[1]);
            checkBox.setTag(option[0]);
            // Set before the listener is attached, so restoring the saved answer does not call
            // updateAnswer.
            checkBox.setChecked(chosen.contains(option[0]));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // For options with ids 1, 2 and 3, ticking 3 and then 1 gives the ids "1,3":
                    // option order, not tick order.
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> texts = new ArrayList<>();
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        if (checkBoxes.get(i).isChecked()) {
                            ids.add(options.get(i)[0]);
                            texts.add(options.get(i)[1]);
                        }
                    }
                    // Ids are joined by a bare comma, the same separator the saved answer is split
                    // on when the view is rebuilt.
                    updateAnswer(TextUtils.join(",", ids), TextUtils.join(", ", texts));
                }
            });
            checkBoxes.add(checkBox);
            layout.addView(checkBox);
        }
    }
}
