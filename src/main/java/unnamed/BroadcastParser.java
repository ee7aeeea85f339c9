/*
 * Each public parse method stamps a resolved module id into the post JSON and stores the post
 * through BroadcastStore.saveBroadcast. When a stored post comes back, it copies chosen fields of
 * the returned Universal into its module's table. All of them share moduleIdOf for the module, and
 * every write goes through the same insertOrUpdate call on the application context's resolver.
 * Award, recruitment and event posts are stored only in the broadcast tables and are then handed
 * to a listener.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.application.beans.DatabaseListener;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import org.json.JSONObject;

/**
 * Stores the posts of the server's broadcast responses: every post in the broadcast table with
 * its files, and, by module, in the tables its screens read (announcements, trainings, quizzes,
 * assessments, conferences).
 */
public class BroadcastParser {

    private static final String TAG = BroadcastParser.class.getSimpleName();

    /**
     * The resolver is fetched from the application context on each call, so the static methods
     * need no context argument.
     */
    private static ContentResolver resolver() {
        return ApplicationLoader.getAppContext().getContentResolver();
    }

    private static void save(android.net.Uri uri, ContentValues values) {
        // Every table write in this class passes through this one call, so all of them use the
        // same insertOrUpdate options.
        UniversalContentFetcher.getInstance().insertOrUpdate(ApplicationLoader.getAppContext(), resolver(), uri, values, false, "", null);
    }

    /**
     * The module of a post: the given id, else the post's own ModuleID, else the response's
     * meta.ModuleID. "-1" is no id.
     */
    private static String moduleIdOf(JSONObject post, JSONObject response, String moduleId) {
        // For example, a given moduleId of "5" wins at once. With "-1" or an empty id and a post
        // ModuleID of "7", "7" is used. With neither, the response's meta.ModuleID is used.
        // Without a response or meta, the given id, possibly "-1" or null, is returned as it is.
        if (!TextUtils.isEmpty(moduleId) && !moduleId.equals("-1")) {
            return moduleId;
        }
        if (!TextUtils.isEmpty(post.optString("ModuleID"))) {
            return post.optString("ModuleID");
        }
        JSONObject meta = response == null ? null : response.optJSONObject("meta");
        // The fallback passed to optString keeps the given id when meta has no ModuleID.
        return meta == null ? moduleId : meta.optString("ModuleID", moduleId);
    }

    /** The post with its module id set. */
    private static JSONObject withModule(JSONObject post, String moduleId) {
        try {
            // The post is changed in place, so the caller's JSONObject carries the resolved
            // ModuleID afterwards. A failing put is only logged, and the post is returned without
            // the new value.
            post.put("ModuleID", moduleId);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return post;
    }

    /** The attempt rules of a quiz, as the score screen reads them for the post and its category. */
    private static void storeQuizRules(Universal universal, String category) {
        // The row carries the broadcast id as _training_quiz_id, which is the column
        // BroadcastHelper.deleteBroadcasts removes it by.
        ContentValues values = new ContentValues();
        values.put("_training_quiz_id", universal.getBroadcastID());
        values.put("_training_type", category);
        values.put("_training_quiz_attempt", universal.getAttemptLimit());
        values.put("_training_quiz_attempt_count", universal.getAttemptCount());
        values.put("_training_quiz_passing_points", universal.getPassingPoints());
        values.put("_training_quiz_score", universal.getPointsScored());
        save(QuizContract.CONTENT_URI, values);
    }

    public static void parseAnnouncement(JSONObject post, JSONObject response, String moduleId) {
        // A null result means saveBroadcast stored nothing, so no announcement row is written.
        Universal universal = BroadcastStore.saveBroadcast(withModule(post, moduleIdOf(post, response, moduleId)), false, false);
        if (universal != null) {
            ContentValues values = new ContentValues();
            values.put("_mobcast_id", universal.getBroadcastID());
            values.put("_mobcast_module_id", universal.getModuleID());
            values.put("_mobcast_type", universal.getType());
            values.put("_mobcast_title", universal.getTitle());
            // The read and like flags are stored as their String.valueOf text, and the like count
            // goes into _mobcast_seen_no.
            values.put("_mobcast_is_read", String.valueOf(universal.getIsRead()));
            values.put("_mobcast_is_like", String.valueOf(universal.getIsLike()));
            values.put("_mobcast_seen_no", universal.getLikeCount());
            save(AnnouncementsContract.CONTENT_URI, values);
        }
    }

    /** A course post; its quiz rules are kept under the category "training". */
    public static void parseCourse(JSONObject post, JSONObject response, String moduleId, boolean updateExisting) {
        // With updateExisting, saveBroadcast returns null for a post that was not stored before.
        // In that case neither the training row nor the quiz rules are written.
        Universal universal = BroadcastStore.saveBroadcast(withModule(post, moduleIdOf(post, response, moduleId)), updateExisting, false);
        if (universal != null) {
            ContentValues values = new ContentValues();
            values.put("_training_id", universal.getBroadcastID());
            values.put("_training_module_id", universal.getModuleID());
            values.put("_training_title", universal.getTitle());
            values.put("_training_is_read", String.valueOf(universal.getIsRead()));
            values.put("_training_is_like", String.valueOf(universal.getIsLike()));
            values.put("_training_seen_no", universal.getLikeCount());
            values.put("_training_view_count", universal.getViewCount());
            save(TrainingContract.CONTENT_URI, values);
            storeQuizRules(universal, "training");
        }
    }

    /**
     * A question bank (assessment) post, with its quiz rules under the category "QuestionBank";
     * with saveQuestions its questions are stored one row each as well.
     */
    public static void parseQuestionBank(JSONObject post, boolean updateExisting, boolean saveQuestions) {
        // No response or given id is passed, so the module comes from the post's own ModuleID, or
        // else stays null.
        Universal universal = BroadcastStore.saveBroadcast(withModule(post, moduleIdOf(post, null, null)), updateExisting, saveQuestions);
        if (universal != null) {
            ContentValues values = new ContentValues();
            values.put("_assessment_id", universal.getBroadcastID());
            values.put("_assessment_module_id", universal.getModuleID());
            values.put("_assessment_title", universal.getTitle());
            values.put("_assessment_is_read", String.valueOf(universal.getIsRead()));
            values.put("_assessment_is_like", String.valueOf(universal.getIsLike()));
            values.put("_assessment_seen_no", universal.getLikeCount());
            values.put("_assessment_view_count", universal.getViewCount());
            save(AssessmentContract.CONTENT_URI, values);
            // The category "QuestionBank" tells these rules apart from a course's "training" rules
            // in _training_type.
            storeQuizRules(universal, "QuestionBank");
        }
    }

    /** A conference post, also as a row of the conference list. */
    public static void parseConference(JSONObject post, JSONObject response, String moduleId) {
        Universal universal = BroadcastStore.saveBroadcast(withModule(post, moduleIdOf(post, response, moduleId)), false, false);
        if (universal != null) {
            ContentValues values = new ContentValues();
            values.put("_conference_id", universal.getBroadcastID());
            values.put("_conference_module_id", universal.getModuleID());
            values.put("_conference_title", universal.getTitle());
            values.put("_conference_by", universal.getBy());
            values.put("_conference_desc", universal.getDescription());
            values.put("_conference_received_date", universal.getSentDate());
            values.put("_conference_received_time", universal.getSentTime());
            values.put("_conference_start_date", universal.getStartDate());
            values.put("_conference_start_time", universal.getStartTime());
            values.put("_conference_end_date", universal.getEndDate());
            values.put("_conference_end_time", universal.getEndTime());
            values.put("_conference_venue", universal.getVenue());
            values.put("_conference_unix_timestamp", universal.getUnixTimestamp());
            values.put("_conference_tag_id", universal.getTagID());
            // The conference table stores cancelled as 1 or 0 and join as "1" or "0". The read,
            // like and sharing flags are stored as boolean text.
            values.put("_conference_is_cancelled", universal.getIsCancelled() ? 1 : 0);
            values.put("_conference_is_read", String.valueOf(universal.getIsRead()));
            values.put("_conference_is_like", String.valueOf(universal.getIsLike()));
            values.put("_conference_is_join", Universal.isTrue(universal.getIsGoing()) ? "1" : "0");
            values.put("_conference_like_no", universal.getLikeCount());
            values.put("_conference_read_no", universal.getViewCount());
            values.put("_conference_going_no", universal.getTotalGoing());
            values.put("_conference_invited_no", universal.getTotalInvited());
            values.put("_conference_sharing", String.valueOf(universal.getIsSharingEnabled()));
            save(ConferenceContract.CONTENT_URI, values);
        }
    }

    public static void parseTargetedNotification(JSONObject post, JSONObject response, String moduleId) {
        // Targeted notifications are kept only in the broadcast and file tables, with no module
        // row.
        BroadcastStore.saveBroadcast(withModule(post, moduleIdOf(post, response, moduleId)), false, false);
    }

    public static void parseAward(JSONObject post, ContentResolver contentResolver, DatabaseListener listener) {
        // Award, recruitment and event posts all follow the same path through parseWithListener.
        parseWithListener(post, listener);
    }

    public static void parseRecruitment(JSONObject post, ContentResolver contentResolver, DatabaseListener listener) {
        parseWithListener(post, listener);
    }

    public static void parseEvent(JSONObject post, ContentResolver contentResolver, DatabaseListener listener) {
        parseWithListener(post, listener);
    }

    /** Stores the post and hands the stored post to the listener. */
    private static void parseWithListener(JSONObject post, DatabaseListener listener) {
        // As in parseQuestionBank, the module comes from the post alone.
        Universal universal = BroadcastStore.saveBroadcast(withModule(post, moduleIdOf(post, null, null)), false, false);
        // The listener is called only when the post was stored, and a null listener skips the
        // callback.
        if (universal != null && listener != null) {
            listener.onCompleteAction(universal);
        }
    }
}
