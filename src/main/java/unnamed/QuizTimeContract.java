package unnamed;

import android.net.Uri;

/**
 * Time used per quiz of the quiz module.
 */
public class QuizTimeContract {

    public static final String TABLE_NAME = "quiz_time";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_quiz_id", "_quiz_type", "_quiz_question_time_used"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_quiz_id", "_quiz_type"};
}
