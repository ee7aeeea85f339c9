package unnamed;

import android.net.Uri;

/**
 * Time used per quiz of a course or assessment.
 */
public class TrainingQuizContract {

    public static final String TABLE_NAME = "training_quiz";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_training_quiz_id", "_training_type", "_training_quiz_time_used"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_training_quiz_id", "_training_type"};
}
