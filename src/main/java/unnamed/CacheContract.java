package unnamed;

import android.net.Uri;

/**
 * Server responses kept as JSON under a tag (banners, points...).
 */
public class CacheContract {

    public static final String TABLE_NAME = "json_cache";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_tag", "_json", "_timeStamp INTEGER"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_tag"};
}
