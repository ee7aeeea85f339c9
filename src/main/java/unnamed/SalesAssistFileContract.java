package unnamed;

import android.net.Uri;

/**
 * The files of sales assist products.
 */
public class SalesAssistFileContract {

    public static final String TABLE_NAME = "sales_assist_file";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_sales_assist_file_id", "_sales_assist_file_tag_id", "_sales_assist_file_module_id", "_sales_assist_file_type", "_sales_assist_file_name", "_sales_assist_file_link", "_sales_assist_file_path", "_sales_assist_file_thumb_file_link", "_sales_assist_file_thumb_file_path", "_sales_assist_file_size", "_sales_assist_file_is_shareable", "_sales_assist_file_meta"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_sales_assist_file_id", "_sales_assist_file_tag_id"};
}
