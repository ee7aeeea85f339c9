package unnamed;

import android.net.Uri;

/**
 * Quiz rows: quiz posts (likes) and the quiz rules of courses and assessments (attempt limit, attempts, passing points, score).
 */
public class QuizContract {

    public static final String TABLE_NAME = "quiz";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_quiz_id", "_quiz_is_like", "_quiz_seen_no", "_training_quiz_id", "_training_type", "_training_quiz_attempt", "_training_quiz_attempt_count", "_training_quiz_passing_points", "_training_quiz_score"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_training_quiz_id", "_training_type"};
}
