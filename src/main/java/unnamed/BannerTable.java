package unnamed;

import android.net.Uri;

/**
 * The home banners.
 */
public class BannerTable {

    public static final String TABLE_NAME = "banner";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_entryid INTEGER", "_moduleid", "_broadcastid", "_title", "_image_url", "_external_url", "_type", "_priority INTEGER"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_entryid"};
}
