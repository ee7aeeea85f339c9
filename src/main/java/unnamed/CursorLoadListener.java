package unnamed;

import android.database.Cursor;

/**
 * Receives the rows a host has loaded for a list.
 */
public interface CursorLoadListener {
    void onDataLoaded(Cursor cursor);
}
