package unnamed;

import com.application.beans.QuizQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the JSON bodies of the app's requests to its server.
 */
public class ErrorMessageHelper {

    private static final String TAG = ErrorMessageHelper.class.getSimpleName();

    /** Puts the key/value pairs into the object (one failed put is logged) and returns it. */
    private static JSONObject put(JSONObject jsonObject, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                jsonObject.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /** The login body: the employee id (or the first screen's input) and the OTP or password. */
    public static JSONObject buildOtpLoginRequest(String employeeId, String otp) {
        return put(new JSONObject(), "EmployeeID", employeeId, "OTP", otp);
    }

    /** An error response as the server would send it: a 400 status_code and the message. */
    public static JSONObject buildErrorResponse(String message) {
        return put(new JSONObject(), "status_code", 400, "message", message);
    }

    /**
     * The answers of a quiz or assessment: {ModuleID, BroadcastID, Score, TimeTaken (seconds),
     * AttemptCount, Duration (ms), Answers: [{QuestionID, AnswerID, AnswerValue}]}.
     */
    public static JSONObject buildQuizAnswers(ArrayList<QuizQuestion> questions, String score, String timeTaken,
                                              String attemptCount, String moduleId, long durationMillis) {
        return put(buildMobcastAnswers(questions, score, timeTaken),
                "ModuleID", moduleId, "AttemptCount", attemptCount, "Duration", String.valueOf(durationMillis));
    }

    /** The answers of a quiz inside an announcement: {BroadcastID, Score, TimeTaken, Answers}. */
    public static JSONObject buildMobcastAnswers(ArrayList<QuizQuestion> questions, String score, String timeTaken) {
        JSONArray answers = new JSONArray();
        for (QuizQuestion question : questions) {
            answers.put(put(new JSONObject(), "QuestionID", question.getQuestionID(), "AnswerID", question.getUserAnswerId(),
                    "AnswerValue", question.getUserAnswerValue()));
        }
        return put(new JSONObject(), "BroadcastID", questions.isEmpty() ? "" : questions.get(0).getBroadcastID(),
                "Score", score, "TimeTaken", timeTaken, "Answers", answers);
    }

    /** The body of the home shell's profile and version requests: who asks, from which app version. */
    public static JSONObject getRequestParams() {
        return put(new JSONObject(), "EmployeeID", com.application.utils.ApplicationLoader.getInstance().getPreferences().getUserEmployeeId(),
                "Platform", "Android", "AppVersion", AppUtils2.getVersionName());
    }

    /** The feedback sent once the user has chosen to rate the app. */
    public static JSONObject getAppFeedbackParams() {
        return put(getRequestParams(), "IsAppRated", "true");
    }

    /** The body of get-language-strings and save/selected/language: the language id. */
    public static JSONObject getLanguageRequest(String languageId) {
        return put(getRequestParams(), "LanguageID", languageId);
    }

    /**
     * The e-mail of a sales assist product's files to a customer: {Name, Email (comma-separated),
     * Phone, CompanyName, Remarks, ModuleID, ContentID, Attachments (quoted, comma-separated names)}.
     */
    public static JSONObject buildShareRequest(String name, String email, String phone, String companyName, String remarks,
                                               String moduleId, String contentId, String attachments) {
        return put(new JSONObject(), "Name", name, "Email", email, "Phone", phone, "CompanyName", companyName, "Remarks", remarks,
                "ModuleID", moduleId, "ContentID", contentId, "Attachments", attachments);
    }

    /** One statistics record: {BroadcastID, ModuleID, TagID, EmployeeID, ActionID, ActionValue}. */
    public static JSONObject buildPayload(String broadcastId, String moduleId, String tagId, String employeeId, String actionId,
                                          String actionValue) {
        return put(new JSONObject(), "BroadcastID", broadcastId, "ModuleID", moduleId, "TagID", tagId, "EmployeeID", employeeId,
                "ActionID", actionId, "ActionValue", actionValue);
    }
}
