package unnamed;

import android.net.Uri;

/**
 * The home modules (tiles and groups) from the setup configuration.
 */
public class ModuleContract {

    public static final String TABLE_NAME = "module";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_module_id INTEGER", "_module_name", "_module_client_name", "_module_icon_color", "_module_icon_path", "_module_icon_url", "_module_icon_name", "_module_priority INTEGER", "_module_group_id", "_module_group_type", "_module_color", "_module_is_group", "_module_unread INTEGER DEFAULT 0", "_module_tag_template_type", "_module_is_tag_list_enabled", "_module_is_filter_enabled", "_module_is_hidden", "_module_broadcast_tags"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_module_id"};
}
