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
}
