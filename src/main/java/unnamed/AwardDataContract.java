package unnamed;

import android.net.Uri;

/**
 * Who congratulated or wrote to the winner of an award.
 */
public class AwardDataContract {

    public static final String TABLE_NAME = "award_data";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"award_id", "employee_id", "employee_name", "employee_picture_url", "employee_picture_file_path", "action_id", "action_value"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {};
}
