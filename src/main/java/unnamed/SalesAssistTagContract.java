package unnamed;

import android.net.Uri;

/**
 * The sales assist tag tree (portfolio levels).
 */
public class SalesAssistTagContract {

    public static final String TABLE_NAME = "sales_assist_tag";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_sales_assist_tag_id INTEGER", "_sales_assist_tag_name", "_sales_assist_tag_parent_id", "_sales_assist_tag_module_id", "_sales_assist_tag_priority INTEGER", "_sales_assist_tag_file_link", "_sales_assist_tag_file_path", "_sales_assist_module_id"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_sales_assist_tag_id", "_sales_assist_tag_module_id"};
}
