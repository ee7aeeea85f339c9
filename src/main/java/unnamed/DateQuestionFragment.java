/*
 * Shows a date question's answer as a tappable text field. buildAnswerView creates the field
 * holding any saved answer, and a tap opens a date picker. The picked date is formatted, shown in
 * the field and stored through updateAnswer. The field must exist before setDate runs, since
 * setDate writes to it.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.beans.QuizQuestion;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date: tapping the field opens a date picker; the picked date (yyyy-MM-dd) is the answer.
 */
public class DateQuestionFragment extends QuestionFragment {

    public TextView dateView;

    public static DateQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new DateQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        // The field starts with the question's saved answer value, so a date picked earlier shows
        // again when the view is rebuilt.
        dateView = new TextView(getContext());
        dateView.setTextSize(18);
        dateView.setPadding(0, 24, 0, 24);
        dateView.setHint("YYYY-MM-DD");
        dateView.setText(question.getUserAnswerValue());
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        layout.addView(dateView);
    }

    public void showDatePicker() {
        try {
            // The picker always opens on today's date, not on the date already shown in the field.
            Calendar calendar = Calendar.getInstance();
            new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    setDate(year, month, dayOfMonth);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } catch (Exception e) {
            // A failure to build or show the dialog is only logged, so the tap then has no visible
            // effect.
            AppLogger.logException(TAG, e);
        }
    }

    /** month is 0-based, as the picker gives it. */
    public void setDate(int year, int month, int dayOfMonth) {
        // Locale.US keeps the digits ASCII on any device locale. The picker's 0-based month gets 1
        // added, so year 2024, month 0, day 5 becomes "2024-01-05".
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        dateView.setText(date);
        updateAnswer("", date);
    }
}
