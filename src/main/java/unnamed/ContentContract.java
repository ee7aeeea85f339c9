package unnamed;

import android.net.Uri;

/**
 * The comments (discussion replies) kept on the device.
 */
public class ContentContract {

    public static final String TABLE_NAME = "comment";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"entryid"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"entryid"};
}
