package unnamed;

import android.net.Uri;

/**
 * The user's grievances with their last message.
 */
public class GrievanceTable {

    public static final String TABLE_NAME = "grievance";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"grievance_id", "grievance_title", "chat_timestamp INTEGER"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"grievance_id"};
}
