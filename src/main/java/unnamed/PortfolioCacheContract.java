package unnamed;

import android.net.Uri;

/**
 * The sales assist product portfolio responses, kept as JSON per module.
 */
public class PortfolioCacheContract {

    public static final String TABLE_NAME = "portfolio_cache";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_tag", "_json", "_timeStamp INTEGER"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_tag"};
}
