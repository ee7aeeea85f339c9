/*
 * Maps the first path segment of a URI to a table known to DbHelper and runs the SQLite query,
 * insert, delete or update on that table. Query cursors register for change notices on the request
 * URI, and writes send those notices, so lists built on a query refresh after a write.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The app's content provider: content://com.application.provider/<table> reads and writes that
 * table of DbHelper. Every change is told to the observers of the table's URI.
 */
public class AppContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.application.provider";

    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String name = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (name == null || DbHelper.getTable(name) == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return name;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For example, "vnd.android.cursor.dir/vnd.com.application.provider.announcements".
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLite reports a failed insert as -1. In that case no notice is sent and null is
        // returned.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Notifies even when no row matched.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(table(uri), values, selection, selectionArgs);
        // Unlike delete, observers hear of an update only when a row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
