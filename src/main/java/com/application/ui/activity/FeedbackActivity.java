/*
 * Finds the post from the parcel or, failing that, the stored broadcast row, then builds a title
 * and an answer view for each question of type feedback, keeping questions and answerViews index
 * for index. submit reads the views back into the questions through collectAnswers, builds the
 * JSON body, and either posts it on a background SubmitTask or queues it as an offline request. A
 * successful send and the offline path both end in onSubmitted, which marks the stored post's
 * feedback questions attempted and closes the screen. isSubmitting blocks a second send while a
 * request is running.
 */
package com.application.ui.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.LanguagesKeySet;
import com.application.beans.QuizQuestion;
import com.application.beans.Universal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.BroadcastContract;
import unnamed.DataCleaner;
import unnamed.ServerApi;
import unnamed.SnackbarType;
import unnamed.UniversalContentFetcher;

/**
 * The feedback of a post (a course's Feedback row, a survey): its feedback questions, each with a
 * rating, a choice or a text, sent to feedback/answers, or queued while offline. Feedback is given
 * once: afterwards the questions' attempt count is 1 in the stored post.
 */
public class FeedbackActivity extends TypefaceActivity {

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Used both for the live request and for the request queued while offline.
     */
    private static final String FEEDBACK_URL = "https://portal.example/api/feedback/answers";

    private Universal universal;
    private String id, moduleId, category;
    private final ArrayList<QuizQuestion> questions = new ArrayList<>();
    /**
     * Same order and length as questions: answerViews.get(i) is the view for questions.get(i).
     */
    private final ArrayList<View> answerViews = new ArrayList<>();
    private LinearLayout rootLayout;
    private AppCompatButton submitButton;
    /**
     * True from onPreExecute until onPostExecute, so taps during a request are ignored.
     */
    private boolean isSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        try {
            rootLayout = findViewById(R.id.feedback_root);
            submitButton = findViewById(R.id.feedback_submit);
            submitButton.setText(LanguagesKeySet.getInstance().getString("app_submit", getString(R.string.course_feedback_submit)));
            findViewById(R.id.feedback_back).setOnClickListener(v -> onBackPressed());
            AppCompatTextView titleText = findViewById(R.id.feedback_title);
            titleText.setText(LanguagesKeySet.getInstance().getApp_feedback("Program Evaluation"));

            id = getIntent().getStringExtra("id");
            moduleId = getIntent().getStringExtra("moduleId");
            category = getIntent().getStringExtra("category");
            universal = getIntent().getParcelableExtra("universal_object");
            // The table is read only without a parcel; with no id either, the post stays null and
            // the screen closes.
            if (universal == null && !TextUtils.isEmpty(id)) {
                universal = loadPost(id);
            }
            if (universal == null) {
                AppUtils.showMessage(this, getString(R.string.course_no_file));
                finish();
                return;
            }
            // The module falls back to the post's own module id when the extra is empty.
            if (TextUtils.isEmpty(moduleId)) {
                moduleId = universal.getModuleID();
            }
            showQuestions();
            // The listener is attached only after the questions are built, so submit always sees
            // the full lists.
            submitButton.setOnClickListener(v -> submit());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** The stored post with this id, whatever its module. */
    private Universal loadPost(String broadcastId) {
        Cursor cursor = getContentResolver().query(BroadcastContract.CONTENT_URI, null, "_broadcastid=?", new String[]{broadcastId}, null);
        ArrayList<Universal> list = Universal.retrieveFromDatabase(cursor);
        if (cursor != null) {
            cursor.close();
        }
        // When several rows share the id, the first one in the returned list is used.
        return list.isEmpty() ? null : list.get(0);
    }

    private void showQuestions() {
        LinearLayout container = findViewById(R.id.feedback_questions);
        boolean given = false;
        for (QuizQuestion question : universal.getmArrayListQuestions()) {
            // Questions of any other type get no view and are left out of the answers.
            if (!question.getQuestionType().equalsIgnoreCase("feedback")) {
                continue;
            }
            questions.add(question);
            // given turns true when any feedback question has an attempt count that is neither
            // empty nor "0"; counts "0" and "1" give true.
            given |= !TextUtils.isEmpty(question.getAttemptCount()) && !"0".equals(question.getAttemptCount());
            AppCompatTextView title = new AppCompatTextView(this);
            title.setText(question.getTitle());
            title.setTextSize(16);
            title.setPadding(0, 24, 0, 8);
            container.addView(title);
            View answer = buildAnswerView(question);
            answerViews.add(answer);
            container.addView(answer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Already given: the questions are still shown, but the submit button is disabled.
        if (given) {
            submitButton.setEnabled(false);
            AppUtils2.showMessageView(this, rootLayout, LanguagesKeySet.getInstance().getApp_course_dialog_feedback_already_attempted(getString(R.string.course_feedback_already_given)), SnackbarType.DEFAULT);
        }
    }

    /** Stars, scales, smileys and thumbs take a rating of 1 to 5; radio takes one option; anything else a text. */
    private View buildAnswerView(QuizQuestion question) {
        // Element names compare in lower case, so "Stars" and "STARS" both get a rating bar.
        String element = question.getElement().toLowerCase();
        if (element.equals("radio")) {
            RadioGroup group = new RadioGroup(this);
            for (String[] option : options(question)) {
                RadioButton button = new RadioButton(this);
                button.setText(option[1]);
                // The option's AnswerID rides on the button's tag and is read back in
                // collectAnswers.
                button.setTag(option[0]);
                group.addView(button);
            }
            return group;
        } else if (element.equals("stars") || element.equals("scale") || element.equals("smileys") || element.equals("thumbs")) {
            RatingBar ratingBar = new RatingBar(this);
            ratingBar.setNumStars(5);
            // A step of 1 allows only whole ratings from 0 to 5, where 0 means not rated.
            ratingBar.setStepSize(1);
            return ratingBar;
        }
        EditText input = new EditText(this);
        input.setHint(getString(R.string.course_feedback_your_answer));
        input.setMinWidth(600);
        return input;
    }

    private static ArrayList<String[]> options(QuizQuestion question) {
        ArrayList<String[]> options = new ArrayList<>();
        try {
            // Only text starting with "[" is parsed; anything else gives no options and an empty
            // radio group. A failure part way through keeps the options already read.
            if (!TextUtils.isEmpty(question.getAnswers()) && question.getAnswers().trim().startsWith("[")) {
                for (JsonElement element : JsonParser.parseString(question.getAnswers()).getAsJsonArray()) {
                    JsonObject option = element.getAsJsonObject();
                    // Each option needs both AnswerID and AnswerText; one without them throws and
                    // ends the list there.
                    options.add(new String[]{option.get("AnswerID").getAsString(), option.get("AnswerText").getAsString()});
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return options;
    }

    /** Reads the answers into the questions; false when a question that is not optional has none. */
    private boolean collectAnswers() {
        boolean complete = true;
        for (int i = 0; i < questions.size(); i++) {
            QuizQuestion question = questions.get(i);
            View view = answerViews.get(i);
            String answerId = "";
            String value = "";
            if (view instanceof RadioGroup) {
                // With nothing checked the id is -1, and findViewById then returns null, so the
                // answer stays empty.
                View checked = view.findViewById(((RadioGroup) view).getCheckedRadioButtonId());
                if (checked != null) {
                    answerId = "" + checked.getTag();
                    value = ((RadioButton) checked).getText().toString();
                }
            } else if (view instanceof RatingBar) {
                // A rating of 0 counts as no answer, so that it can fail the completeness check.
                int rating = (int) ((RatingBar) view).getRating();
                value = rating > 0 ? String.valueOf(rating) : "";
            } else {
                value = ((EditText) view).getText().toString().trim();
            }
            // Answers are written into the questions even on an incomplete pass; submit sends
            // nothing until a pass is complete.
            question.setUserAnswerId(answerId);
            question.setUserAnswerValue(value);
            // A question counts as unanswered only when both the id and the value are empty and it
            // is not optional.
            if (answerId.isEmpty() && value.isEmpty() && !question.getIsOptional()) {
                complete = false;
            }
        }
        return complete;
    }

    private void submit() {
        try {
            // Ignored while a request runs, or when the post had no feedback questions.
            if (isSubmitting || questions.isEmpty()) {
                return;
            }
            if (!collectAnswers()) {
                AppUtils2.showMessageView(this, rootLayout, LanguagesKeySet.getInstance().getApp_course_please_answer_all_questions_to_continue(getString(R.string.course_feedback_answer_all)), SnackbarType.WARNING);
                return;
            }
            JSONObject body = new JSONObject();
            body.put("ModuleID", moduleId);
            body.put("BroadcastID", universal.getBroadcastID());
            JSONArray answers = new JSONArray();
            for (QuizQuestion question : questions) {
                // A radio answer sends its option id and text; a rating or text answer sends only
                // its value, with AnswerID "".
                answers.put(new JSONObject().put("QuestionID", question.getQuestionID())
                        .put("AnswerID", question.getUserAnswerId()).put("AnswerValue", question.getUserAnswerValue()));
            }
            body.put("Answers", answers);
            // Offline, the body is queued for FEEDBACK_URL and treated as sent at once.
            if (AppUtils2.isNetworkAvailable()) {
                new SubmitTask(body).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AppUtils2.saveOfflineSyncRequest(FEEDBACK_URL, body.toString(), 1);
                onSubmitted();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Stores the feedback as given in the post (the questions' attempt count), records the attempt and closes. */
    private void onSubmitted() {
        try {
            // Works on the post's raw JSON in universal.data, setting AttemptCount "1" on every
            // stored feedback question; a post without a Questions array is left as it is.
            JsonArray stored = universal.data.has("Questions") && universal.data.get("Questions").isJsonArray()
                    ? universal.data.getAsJsonArray("Questions") : new JsonArray();
            for (JsonElement element : stored) {
                JsonObject question = element.getAsJsonObject();
                if (question.has("QuestionType") && question.get("QuestionType").getAsString().equalsIgnoreCase("feedback")) {
                    question.addProperty("AttemptCount", "1");
                }
            }
            // The post is then written back through insertOrUpdate, built from insertIntoDatabase.
            UniversalContentFetcher.getInstance().insertOrUpdate(this, getContentResolver(), BroadcastContract.CONTENT_URI,
                    universal.insertIntoDatabase(), false, "", null);
            // Archived posts are stored as attempted, but no attempt action is reported for them.
            if (!universal.getIsArchived()) {
                DataCleaner.updateContentAction(universal.getBroadcastID(), moduleId, category, Actions.getInstance().getAttempt(), "1");
            }
            AppUtils.showMessage(this, LanguagesKeySet.getInstance().getString("app_feedback_thanks", getString(R.string.course_feedback_thanks)));
            // finish comes before the exit animation, as on the back key.
            finish();
            AppUtils.applyExitTransition(this);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.applyExitTransition(this);
    }

    /**
     * Runs the request off the UI thread; the activity's fields are changed only in onPreExecute
     * and onPostExecute, which run on the UI thread.
     */
    private class SubmitTask extends AsyncTask<Void, Void, String> {

        private final JSONObject body;

        SubmitTask(JSONObject body) {
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            isSubmitting = true;
            AppUtils2.showLoader(FeedbackActivity.this, LanguagesKeySet.getInstance().getApp_loader_submitting("Submitting..."));
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerApi.sendRequest(1, FEEDBACK_URL, body, TAG, null, null);
        }

        @Override
        protected void onPostExecute(String response) {
            // The loader is dismissed and the flag cleared before the outcome is handled, so after
            // a failure the user can submit again.
            AppUtils2.dismissLoader();
            isSubmitting = false;
            if (AppUtils2.isSuccessResponse(response)) {
                onSubmitted();
            } else {
                // A failure shows the server's own message, or a generic one when the response has
                // none.
                String message = AppUtils2.getResponseMessage(response);
                AppUtils2.showMessageView(FeedbackActivity.this, rootLayout,
                        TextUtils.isEmpty(message) ? getString(R.string.error_message_something_went_wrong) : message, SnackbarType.ERROR);
            }
        }
    }
}
