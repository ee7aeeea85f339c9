package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.application.beans.CompletionListener;
import com.application.beans.Universal;

import java.util.ArrayList;

/**
 * Reads posts from the broadcast table and writes rows of any table, updating the row that the
 * table's key columns name or adding it when there is none.
 */
public class UniversalContentFetcher {

    private static final String TAG = UniversalContentFetcher.class.getSimpleName();
    private static UniversalContentFetcher instance;

    public static synchronized UniversalContentFetcher getInstance() {
        if (instance == null) {
            instance = new UniversalContentFetcher();
        }
        return instance;
    }

    /**
     * Updates the rows whose key columns (those of the table that the values carry) match the
     * values, or inserts the values when no row matches or they carry no key. The write is done
     * at once on the calling thread, so no loader is shown; the listener is told afterwards.
     */
    public void insertOrUpdate(Context context, ContentResolver resolver, Uri uri, ContentValues values, boolean showLoader,
                               String loaderMessage, CompletionListener listener) {
        int count = 0;
        try {
            DbHelper.Table table = DbHelper.getTable(uri.getPathSegments().get(0));
            StringBuilder selection = new StringBuilder();
            ArrayList<String> args = new ArrayList<>();
            if (table != null) {
                for (String key : table.keyColumns) {
                    if (values.containsKey(key) && values.get(key) != null) {
                        selection.append(selection.length() > 0 ? " AND " : "").append(key).append("=?");
                        args.add(values.getAsString(key));
                    }
                }
            }
            if (selection.length() > 0) {
                count = resolver.update(uri, values, selection.toString(), args.toArray(new String[0]));
            }
            if (count == 0 && resolver.insert(uri, values) != null) {
                count = 1;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        if (listener != null) {
            listener.onCompleteAction(new ArrayList<Universal>(), count, count, false);
        }
    }

    /**
     * The stored posts of a module, newest first: one post when a broadcast id is given, and only
     * those of a tag when a tag id is given. The extra selection with its arguments narrows the
     * rows further and the sort order replaces the newest-first order, when given. The lookup is
     * local and quick, so no loader is shown; the listener gets the posts and false, since the
     * server was not asked.
     */
    public void fetch(Context context, boolean fromServer, String moduleId, String broadcastId, String tagId, String[] selectionArgs,
                      String extraSelection, String sortOrder, boolean showLoader, String loaderMessage, CompletionListener listener) {
        ArrayList<Universal> list = new ArrayList<>();
        try {
            StringBuilder selection = new StringBuilder("_moduleid=?");
            ArrayList<String> args = new ArrayList<>();
            args.add(moduleId);
            if (!TextUtils.isEmpty(broadcastId)) {
                selection.append(" AND _broadcastid=?");
                args.add(broadcastId);
            }
            if (!TextUtils.isEmpty(tagId)) {
                selection.append(" AND _tagid=?");
                args.add(tagId);
            }
            if (!TextUtils.isEmpty(extraSelection)) {
                selection.append(" AND (").append(extraSelection).append(")");
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
            Cursor cursor = context.getContentResolver().query(BroadcastContract.CONTENT_URI, null, selection.toString(),
                    args.toArray(new String[0]), TextUtils.isEmpty(sortOrder) ? "_unixtimestamp DESC" : sortOrder);
            list = Universal.retrieveFromDatabase(cursor);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        if (listener != null) {
            listener.onCompleteAction(list, list.size(), list.size(), false);
        }
    }
}
