package unnamed;

import android.net.Uri;

/**
 * The messages of grievance chats.
 */
public class GrievanceChatTable {

    public static final String TABLE_NAME = "grievance_chat";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"chat_entry_id", "grievance_id", "employee_id", "admin_id", "chat_content", "chat_content_type", "chat_timestamp INTEGER", "chat_customtimezonetimestamp", "is_delivered", "is_read", "file_id", "file_path", "file_size", "thumbnail_url", "thumbnail_path"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"chat_entry_id"};
}
