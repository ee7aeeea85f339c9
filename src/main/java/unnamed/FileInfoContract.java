package unnamed;

import android.net.Uri;

/**
 * The files of the posts: one row per file, marked read by the viewers.
 */
public class FileInfoContract {

    public static final String TABLE_NAME = "file_info";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppContentProvider.AUTHORITY + "/" + TABLE_NAME);

    /** Columns with their SQLite type (TEXT when none is given). */
    public static final String[] COLUMNS = {"_fileid", "_broadcastid", "_moduleid", "_name", "_type", "_remoteurl", "_remoteurlpath", "_thumbnailurl", "_thumbnailpath", "_size", "_duration", "_isshareable", "_isread"};

    /** The columns that name one row, for insertOrUpdate. */
    public static final String[] KEY_COLUMNS = {"_fileid"};
}
