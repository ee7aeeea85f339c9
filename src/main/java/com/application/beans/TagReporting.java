package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import unnamed.AppLogger;
import unnamed.AppUtils2;
import unnamed.OfflineSyncContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Collects tag view events in a static JSON array and mirrors the whole array into a single
 * offline-sync row, found by its sync URL.
 */
public class TagReporting {

    private static TagReporting tagInstance = null;
    private static JsonArray jsonTagArray = new JsonArray();
    private final static String TAG = TagReporting.class.getSimpleName();

    /**
     * @return Current instance of the class.
     */
    public static TagReporting getInstance() {
        // The first call, and the first after each sync, creates the instance and seeds the
        // pending array from the stored row, so events from an earlier run are kept. An empty
        // stored value starts from "[]".
        if (tagInstance == null) {
            tagInstance = new TagReporting();
            // Restore pending tag entries stored for offline sync
            Cursor c = ApplicationLoader.getAppContext().getContentResolver().query(OfflineSyncContract.CONTENT_URI, null, "_offline_sync_url=?", new String[]{"https://sync.example/api/tag/bulk-statistics"}, null);
            if (c != null && c.getCount() > 0) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String strJson = c.getString(c.getColumnIndex("_offline_sync_json"));
                    if (TextUtils.isEmpty(strJson))
                        strJson = "[]";
                    jsonTagArray = JsonParser.parseString(strJson).getAsJsonArray();
                }
            }

            if (c != null) {
                c.close();
            }
        }
        return tagInstance;
    }

    /**
     * Clears the pending tag entries and starts the offline sync.
     */
    public static void syncOfflineReport(Context context, boolean connectionStatus) {
        // Empties only the in-memory entries before starting the sync service. The stored row is
        // not touched here; the next getInstance() reloads any entries still stored in it.
        jsonTagArray = new JsonArray();
        tagInstance = null;

        AppUtils2.startOfflineSync(context, 200);
    }

    /**
     * Writes the given array to the offline-sync row. It updates the row when one with the URL
     * exists and inserts otherwise, so this path keeps at most one such row.
     */
    public class AsyncTaskInsert extends AsyncTask<Void, Void, Void> {

        private JsonArray jsonTagArraySnap = null;
        boolean isUpdate = false;

        public AsyncTaskInsert(JsonArray jsonarray) {
            this.jsonTagArraySnap = jsonarray;
        }

        @Override
        public Void doInBackground(Void... params) {
            ContentResolver mContentResolver = ApplicationLoader.getInstance().getContentResolver();
            Cursor cursor = mContentResolver.query(OfflineSyncContract.CONTENT_URI, null, "_offline_sync_url=?", new String[]{"https://sync.example/api/tag/bulk-statistics"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                isUpdate = true;
            }
            if (cursor != null) {
                cursor.close();
            }

            if (jsonTagArraySnap != null) {
                ContentValues cv = new ContentValues();

                cv.put("_offline_sync_flag", 0);
                cv.put("_offline_sync_request_type", 1);
                cv.put("_offline_sync_url", "https://sync.example/api/tag/bulk-statistics");
                cv.put("_offline_sync_json", jsonTagArraySnap.toString());

                if (!isUpdate)
                    mContentResolver.insert(OfflineSyncContract.CONTENT_URI, cv);
                else
                    mContentResolver.update(OfflineSyncContract.CONTENT_URI, cv, "_offline_sync_url=?", new String[]{"https://sync.example/api/tag/bulk-statistics"});
            }
            jsonTagArraySnap = null;
            isUpdate = false;
            return null;
        }

    }


    /**
     * Appends one view event with ActionValue "1". It then writes the whole accumulated array, not
     * just the new entry, in the background.
     */
    public void saveDataForReporting(String MID, String TID) {
        try {
            JsonObject jsonobj = new JsonObject();
            jsonobj.addProperty("ModuleID", MID);
            jsonobj.addProperty("TagID", TID);
            jsonobj.addProperty("EmployeeID", ApplicationLoader.getInstance().getPreferences().getUserEmployeeId());
            jsonobj.addProperty("ActionID", Actions.getInstance().getView());
            jsonobj.addProperty("ActionValue", "1");

            jsonTagArray.add(jsonobj);
            // The task gets a copy of the whole array, so the row is not written while this
            // thread appends to the array.
            new AsyncTaskInsert(jsonTagArray.deepCopy()).execute(new Void[0]);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
