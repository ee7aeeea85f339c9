/*
 * Answers a question with a time of day. A TextView shows the stored answer, or the hint when
 * there is none, and tapping it opens a 24-hour TimePickerDialog set to the current time. A picked
 * time is written as zero-padded HH:mm into the view. It is then passed to updateAnswer with an
 * empty first argument.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.application.beans.QuizQuestion;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day: tapping the field opens a time picker; the picked time (HH:mm) is the answer.
 */
public class TimeQuestionFragment extends QuestionFragment {

    public TextView timeView;

    public static TimeQuestionFragment newInstance(int position, String quizId, String quizTitle, QuizQuestion question) {
        return withArguments(new TimeQuestionFragment(), position, quizId, quizTitle, question);
    }

    @Override
    public void buildAnswerView(LinearLayout layout) {
        timeView = new TextView(getContext());
        timeView.setTextSize(18);
        timeView.setPadding(0, 24, 0, 24);
        timeView.setHint("HH:MM");
        // A saved answer shows again when the page is rebuilt.
        timeView.setText(question.getUserAnswerValue());
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        layout.addView(timeView);
    }

    public void showTimePicker() {
        try {
            Calendar calendar = Calendar.getInstance();
            new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    setTime(hourOfDay, minute);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public void setTime(int hourOfDay, int minute) {
        // Locale.US keeps the digits ASCII whatever the device locale is; hour 9, minute 5 becomes
        // "09:05".
        String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
        timeView.setText(time);
        // No option id applies here, so the first argument is empty and the time is the value.
        updateAnswer("", time);
    }
}
