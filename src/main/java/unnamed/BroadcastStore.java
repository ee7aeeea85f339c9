package unnamed;

import android.content.ContentValues;

import com.application.beans.CourseList;
import com.application.beans.FileInfo;
import com.application.beans.QuizQuestion;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stores posts of the server as they come: the post in the broadcast table, its files in the
 * file table and, when asked, its questions one row each; and the meta block of a module's posts
 * response in the cache table.
 */
public class BroadcastStore {

    private static final String TAG = BroadcastStore.class.getSimpleName();

    private static void save(android.net.Uri uri, ContentValues values) {
        UniversalContentFetcher.getInstance().insertOrUpdate(ApplicationLoader.getAppContext(),
                ApplicationLoader.getAppContext().getContentResolver(), uri, values, false, "", null);
    }

    /**
     * Stores one post. With updateExisting only a post already stored is updated. Returns the
     * stored post, or null when nothing was stored.
     */
    public static Universal saveBroadcast(JSONObject post, boolean updateExisting, boolean saveQuestions) {
        try {
            Universal universal = new Universal();
            universal.dataSetter(JsonParser.parseString(post.toString()).getAsJsonObject());
            if (updateExisting && Universal.find(universal.getModuleID(), universal.getBroadcastID()) == null) {
                return null;
            }
            save(BroadcastContract.CONTENT_URI, universal.insertIntoDatabase());
            for (FileInfo info : universal.getmArrayListFileInfo()) {
                save(FileInfoContract.CONTENT_URI, info.insertIntoDatabase());
            }
            if (saveQuestions) {
                saveQuestions(universal, universal.getmArrayListQuestions());
                for (CourseList course : universal.getmArrayListCourses()) {
                    saveQuestions(universal, course.getmArrayListQuestions());
                }
            }
            return universal;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            return null;
        }
    }

    private static void saveQuestions(Universal universal, ArrayList<QuizQuestion> questions) {
        for (QuizQuestion question : questions) {
            ContentValues values = new ContentValues();
            values.put("_moduleid", universal.getModuleID());
            values.put("_broadcastid", universal.getBroadcastID());
            values.put("_questionid", question.getQuestionID());
            values.put("_questiontype", question.getQuestionType());
            values.put("_title", question.getTitle());
            values.put("_attemptcount", universal.getAttemptCount());
            values.put("_json", question.toJson().toString());
            save(QuestionContract.CONTENT_URI, values);
        }
    }

    /** Keeps the meta block of a posts response under "BroadcastMeta_" and the module id. */
    public static void saveBroadcastMeta(JSONObject response, String moduleId) {
        try {
            JSONObject meta = response.optJSONObject("meta");
            if (meta != null) {
                ContentValues values = new ContentValues();
                values.put("_tag", "BroadcastMeta_" + moduleId);
                values.put("_json", meta.toString());
                values.put("_timeStamp", System.currentTimeMillis());
                save(CacheContract.CONTENT_URI, values);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
