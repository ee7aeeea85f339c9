package unnamed;

import android.net.Uri;

/**
 * Module moves between groups, one row each time a module's group changes.
 */
public class ModuleMappingTable {

    public static final String TABLE_NAME = "module_mapping";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_moduleid INTEGER", "_groupid", "_grouptype"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_moduleid"};
}
