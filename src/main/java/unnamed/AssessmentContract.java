package unnamed;

import android.net.Uri;

/**
 * Assessment (question bank) posts with their read state, likes and views.
 */
public class AssessmentContract {

    public static final String TABLE_NAME = "assessment";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_assessment_id", "_assessment_module_id", "_assessment_title", "_assessment_is_read", "_assessment_is_like", "_assessment_seen_no", "_assessment_view_count"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_assessment_id"};
}
