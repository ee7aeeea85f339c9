package unnamed;

import android.net.Uri;

/**
 * The points rules per activity, grouped by tag.
 */
public class PointsContract {

    public static final String TABLE_NAME = "points";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_points_field_id INTEGER", "_points_label_activity", "_points_label", "_points_module_id", "_points_action_id", "_points_value", "_points_tag_id INTEGER", "_points_tag_name", "_points_tag_priority INTEGER", "_points_priority INTEGER", "_points_is_depend_broadcast", "_points_is_multiple_allowed"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_points_field_id"};
}
