package unnamed;

import android.net.Uri;

/**
 * The tags of the modules (grievance subjects, conference filters).
 */
public class TagContract {

    public static final String TABLE_NAME = "tag";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"tag_id", "tag_name", "parent_tag_id", "_mobcast_tag_module_id"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"tag_id", "_mobcast_tag_module_id"};
}
