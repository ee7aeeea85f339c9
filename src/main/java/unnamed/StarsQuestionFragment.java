/*
 * Shows a RatingBar for a quiz question, with one star per option from getOptions, or five when
 * there are none, stepping in whole stars. The stored answer value is parsed back into the
 * starting rating. Each change reports the answer through updateAnswer as an option id (the option
 * array's first entry) together with the star count.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.application.beans.QuizQuestion;

import java.util.ArrayList;

/**
 * A rating in stars: one star per option (five when the question has none); the answer is the
 * option at the rating given, or the number of stars.
 */
public class StarsQuestionFragment extends QuestionFragment {

    public static StarsQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new StarsQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        final ArrayList<String[]> options = getOptions();
        RatingBar ratingBar = new RatingBar(getContext());
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ratingBar.setNumStars(options.size() > 0 ? options.size() : 5);
        ratingBar.setStepSize(1);
        try {
            // The listener below stores the star count as the value, so parsing it restores the
            // rating. A null or non-numeric value throws and falls to zero stars.
            ratingBar.setRating(Float.parseFloat(question.getUserAnswerValue()));
        } catch (Exception e) {
            ratingBar.setRating(0);
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Rounding turns the float rating into a whole star count.
                int stars = Math.round(rating);
                if (stars == 0) {
                    // Taking every star away clears the answer.
                    updateAnswer("", "");
                } else if (options.size() >= stars) {
                    // Star n maps to option n - 1. For example, 3 stars with five options gives
                    // options.get(2)[0] as the id and "3" as the value.
                    updateAnswer(options.get(stars - 1)[0], String.valueOf(stars));
                } else {
                    // With fewer options than stars, the star count stands for both id and value.
                    updateAnswer(String.valueOf(stars), String.valueOf(stars));
                }
            }
        });
        layout.addView(ratingBar);
    }
}
