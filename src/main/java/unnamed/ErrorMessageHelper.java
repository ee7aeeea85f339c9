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

    /** The login body: the employee id (or the first screen's input) and the OTP or password. */
    public static JSONObject buildOtpLoginRequest(String employeeId, String otp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EmployeeID", employeeId);
            jsonObject.put("OTP", otp);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /** An error response as the server would send it: a 400 status_code and the message. */
    public static JSONObject buildErrorResponse(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status_code", 400);
            jsonObject.put("message", message);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * The answers of a quiz or assessment: {ModuleID, BroadcastID, Score, TimeTaken (seconds),
     * AttemptCount, Duration (ms), Answers: [{QuestionID, AnswerID, AnswerValue}]}.
     */
    public static JSONObject buildQuizAnswers(ArrayList<QuizQuestion> questions, String score, String timeTaken,
                                              String attemptCount, String moduleId, long durationMillis) {
        JSONObject jsonObject = buildMobcastAnswers(questions, score, timeTaken);
        try {
            jsonObject.put("ModuleID", moduleId);
            jsonObject.put("AttemptCount", attemptCount);
            jsonObject.put("Duration", String.valueOf(durationMillis));
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /** The answers of a quiz inside an announcement: {BroadcastID, Score, TimeTaken, Answers}. */
    public static JSONObject buildMobcastAnswers(ArrayList<QuizQuestion> questions, String score, String timeTaken) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray answers = new JSONArray();
            for (QuizQuestion question : questions) {
                JSONObject answer = new JSONObject();
                answer.put("QuestionID", question.getQuestionID());
                answer.put("AnswerID", question.getUserAnswerId());
                answer.put("AnswerValue", question.getUserAnswerValue());
                answers.put(answer);
            }
            jsonObject.put("BroadcastID", questions.isEmpty() ? "" : questions.get(0).getBroadcastID());
            jsonObject.put("Score", score);
            jsonObject.put("TimeTaken", timeTaken);
            jsonObject.put("Answers", answers);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }
    /** The body of the home shell's profile and version requests: who asks, from which app version. */
    public static JSONObject getRequestParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EmployeeID", com.application.utils.ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
            jsonObject.put("Platform", "Android");
            jsonObject.put("AppVersion", AppUtils2.getVersionName());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /** The feedback sent once the user has chosen to rate the app. */
    public static JSONObject getAppFeedbackParams() {
        JSONObject jsonObject = getRequestParams();
        try {
            jsonObject.put("IsAppRated", "true");
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /** The body of get-language-strings and save/selected/language: the language id. */
    public static JSONObject getLanguageRequest(String languageId) {
        JSONObject jsonObject = getRequestParams();
        try {
            jsonObject.put("LanguageID", languageId);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /**
     * The e-mail of a sales assist product's files to a customer: {Name, Email (comma-separated),
     * Phone, CompanyName, Remarks, ModuleID, ContentID, Attachments (quoted, comma-separated names)}.
     */
    public static JSONObject buildShareRequest(String name, String email, String phone, String companyName, String remarks,
                                               String moduleId, String contentId, String attachments) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Name", name);
            jsonObject.put("Email", email);
            jsonObject.put("Phone", phone);
            jsonObject.put("CompanyName", companyName);
            jsonObject.put("Remarks", remarks);
            jsonObject.put("ModuleID", moduleId);
            jsonObject.put("ContentID", contentId);
            jsonObject.put("Attachments", attachments);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }

    /** One statistics record: {BroadcastID, ModuleID, TagID, EmployeeID, ActionID, ActionValue}. */
    public static JSONObject buildPayload(String broadcastId, String moduleId, String tagId, String employeeId, String actionId,
                                          String actionValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BroadcastID", broadcastId);
            jsonObject.put("ModuleID", moduleId);
            jsonObject.put("TagID", tagId);
            jsonObject.put("EmployeeID", employeeId);
            jsonObject.put("ActionID", actionId);
            jsonObject.put("ActionValue", actionValue);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return jsonObject;
    }
}
