package unnamed;

import android.net.Uri;

/**
 * Sales assist products (content) per tag.
 */
public class SalesAssistContentContract {

    public static final String TABLE_NAME = "sales_assist_content";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_sales_assist_id", "_sales_assist_title", "_sales_assist_desc", "_sales_assist_tag_id INTEGER", "_sales_assist_priority INTEGER", "_sales_assist_module_id"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_sales_assist_id", "_sales_assist_tag_id", "_sales_assist_module_id"};
}
