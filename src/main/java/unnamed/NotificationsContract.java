package unnamed;

import android.net.Uri;

/**
 * The notification list of the user.
 */
public class NotificationsContract {

    public static final String TABLE_NAME = "notifications";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_notification_id", "_notification_employee_id", "_notification_title", "_notification_message", "_notification_broadcast_id", "_notification_is_read", "_notification_timestamp", "_notification_type", "_notification_timestamp_ INTEGER", "_notification_module_id", "_notification_module_name", "_notification_module_clientname", "_notification_display_module_name", "_notification_display_tag_ierarchy"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_notification_id"};
}
