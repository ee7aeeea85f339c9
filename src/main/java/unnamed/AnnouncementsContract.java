package unnamed;

import android.net.Uri;

/**
 * Announcement posts with their type, likes and read state.
 */
public class AnnouncementsContract {

    public static final String TABLE_NAME = "announcements";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_mobcast_id", "_mobcast_module_id", "_mobcast_type", "_mobcast_title", "_mobcast_is_read", "_mobcast_is_like", "_mobcast_seen_no"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_mobcast_id"};
}
