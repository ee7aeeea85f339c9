package unnamed;

import android.net.Uri;

/**
 * Conference posts as the conference list shows them.
 */
public class ConferenceContract {

    public static final String TABLE_NAME = "conference";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_conference_id", "_conference_module_id", "_conference_title", "_conference_desc", "_conference_by", "_conference_received_date", "_conference_received_time", "_conference_received_date_formatted", "_conference_start_date", "_conference_start_time", "_conference_end_date", "_conference_end_time", "_conference_venue", "_conference_unix_timestamp INTEGER", "_conference_tag_id", "_conference_is_cancelled INTEGER", "_conference_is_read", "_conference_is_like", "_conference_is_join", "_conference_like_no", "_conference_read_no", "_conference_going_no", "_conference_invited_no", "_conference_limited_seats", "_conference_sharing", "_conference_expiry_date_formatted INTEGER", "_conference_cal_id", "_conference_file_link", "_conference_file_path", "_conference_file_size", "_mobcast_link", "_mobcast_link_name"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_conference_id", "_conference_module_id"};
}
