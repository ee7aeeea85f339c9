/*
 * Takes JSON arrays of broadcast ids and applies them one at a time through the content resolver.
 * deleteBroadcasts removes the matching rows from each table that holds that id, and cancelEvents
 * flags the post and its conference row as cancelled. Both methods stop at the first exception and
 * only log it, so ids after a failing one are left unchanged while earlier ones stay applied.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonArray;

/**
 * Applies the server's lists of deleted posts and cancelled events (modules meta) to the tables.
 */
public class BroadcastHelper {

    private static final String TAG = BroadcastHelper.class.getSimpleName();

    /** Removes each post of the list of broadcast ids from every table that holds it. */
    public static void deleteBroadcasts(Context context, JsonArray broadcastIds) {
        try {
            ContentResolver resolver = context.getContentResolver();
            for (int i = 0; i < broadcastIds.size(); i++) {
                // Each element is read as a string so it can serve as the selection argument. The
                // same value is then matched against a differently named id column in each table.
                String[] id = new String[]{broadcastIds.get(i).getAsString()};
                resolver.delete(BroadcastContract.CONTENT_URI, "_broadcastid=?", id);
                resolver.delete(FileInfoContract.CONTENT_URI, "_broadcastid=?", id);
                resolver.delete(QuestionContract.CONTENT_URI, "_broadcastid=?", id);
                // The module tables name their id columns differently, so each delete uses its own
                // column. For example, the quiz table matches on _training_quiz_id.
                resolver.delete(AnnouncementsContract.CONTENT_URI, "_mobcast_id=?", id);
                resolver.delete(TrainingContract.CONTENT_URI, "_training_id=?", id);
                resolver.delete(AssessmentContract.CONTENT_URI, "_assessment_id=?", id);
                resolver.delete(QuizContract.CONTENT_URI, "_training_quiz_id=?", id);
                resolver.delete(ConferenceContract.CONTENT_URI, "_conference_id=?", id);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** Marks each event or conference of the list of broadcast ids as cancelled. */
    public static void cancelEvents(Context context, JsonArray broadcastIds) {
        try {
            ContentResolver resolver = context.getContentResolver();
            for (int i = 0; i < broadcastIds.size(); i++) {
                String[] id = new String[]{broadcastIds.get(i).getAsString()};
                ContentValues values = new ContentValues();
                // The broadcast table stores the flag as the text "true", while the conference
                // table below stores the integer 1. This matches how parseConference writes
                // _conference_is_cancelled.
                values.put("_iscancelled", "true");
                resolver.update(BroadcastContract.CONTENT_URI, values, "_broadcastid=?", id);
                ContentValues conference = new ContentValues();
                conference.put("_conference_is_cancelled", 1);
                resolver.update(ConferenceContract.CONTENT_URI, conference, "_conference_id=?", id);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
