package unnamed;

import android.net.Uri;

/**
 * Requests made while offline (statistics, answers, uploads), sent in order once the network is back.
 */
public class OfflineSyncContract {

    public static final String TABLE_NAME = "offline_sync";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_offline_sync_url", "_offline_sync_json", "_offline_sync_request_type INTEGER", "_offline_sync_flag INTEGER DEFAULT 0"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {};
}
