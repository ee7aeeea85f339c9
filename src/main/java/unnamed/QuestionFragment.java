package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.R;
import com.application.beans.QuizQuestion;
import com.application.ui.activity.AssessmentQuizActivity;
import com.application.ui.activity.QuizActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The common part of the question pages: reads the page's arguments, shows the question's title,
 * lets the page build its answer views, and hands each answer to the quiz screen hosting it.
 */
public abstract class QuestionFragment extends Fragment {

    public static final String TAG = QuestionFragment.class.getSimpleName();

    public QuizQuestion question;
    public TextView titleView;
    public LinearLayout answerLayout;

    /** Puts the page's question into the fragment (its position, quiz id and title change nothing on the page). */
    public static <T extends QuestionFragment> T withArguments(T fragment, int position, String quizId,
                                                              String quizTitle, QuizQuestion question) {
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            question = args.getParcelable("question");
        }
        if (question == null) {
            question = new QuizQuestion();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);
        try {
            titleView = view.findViewById(R.id.quiz_question_title);
            titleView.setText(question.getTitle());
            answerLayout = view.findViewById(R.id.quiz_answer_layout);
            buildAnswerView(answerLayout);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return view;
    }

    /** Adds the views that take this kind of answer. */
    public abstract void buildAnswerView(LinearLayout layout);

    /** Gives the answer to the quiz screen, which keeps it on its own copy of the question. */
    public void updateAnswer(String answerId, String answerValue) {
        question.setUserAnswerId(answerId);
        question.setUserAnswerValue(answerValue);
        Activity activity = getActivity();
        if (activity instanceof QuizActivity) {
            ((QuizActivity) activity).updateAnswer(question.getQuestionID(), answerId, answerValue);
        } else if (activity instanceof AssessmentQuizActivity) {
            ((AssessmentQuizActivity) activity).updateUserAnswer(question.getQuestionID(), answerId, answerValue);
        }
    }

    /** The question's options as {AnswerID, AnswerText} pairs, in the order the server sent them. */
    public ArrayList<String[]> getOptions() {
        ArrayList<String[]> options = new ArrayList<>();
        try {
            String answers = question.getAnswers();
            if (answers != null && answers.trim().startsWith("[")) {
                JSONArray array = new JSONArray(answers);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject option = array.getJSONObject(i);
                    options.add(new String[]{option.optString("AnswerID"), option.optString("AnswerText")});
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return options;
    }

    /**
     * One radio button per choice; picking one hands over its id and text. The choice given
     * before (the user came back to this page) starts checked.
     */
    public RadioGroup addChoiceGroup(LinearLayout layout, ArrayList<String[]> choices, boolean horizontal) {
        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(horizontal ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
        for (int i = 0; i < choices.size(); i++) {
            final String[] choice = choices.get(i);
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(choice[1]);
            button.setTag(choice[0]);
            button.setChecked(choice[0].equalsIgnoreCase(question.getUserAnswerId()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAnswer(choice[0], choice[1]);
                }
            });
            group.addView(button);
        }
        layout.addView(group);
        return group;
    }
}
