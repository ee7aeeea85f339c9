package unnamed;

import android.net.Uri;

/**
 * Course posts with their read state, likes and views.
 */
public class TrainingContract {

    public static final String TABLE_NAME = "training";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_training_id", "_training_module_id", "_training_title", "_training_is_read", "_training_is_like", "_training_seen_no", "_training_view_count"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_training_id"};
}
