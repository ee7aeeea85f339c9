package com.application.beans;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.AppLogger;

/**
 * A home banner: a module item ("file") or an external link ("link"), with its picture, as sent
 * by "banners" and kept in the banner table.
 */
public class Banner implements Serializable {

    private static final String TAG = Banner.class.getSimpleName();

    private String mEntryID = "", mModuleID = "", mBroadcastID = "", mTitle = "", mImageURL = "",
            mExternalURL = "", mType = "", mPriority = "0";

    /** Reads one element of the response's "data" array. */
    public void dataSetter(JSONObject jObject) {
        try {
            mEntryID = jObject.optString("EntryID", "");
            mModuleID = jObject.optString("ModuleID", "");
            mBroadcastID = jObject.optString("BroadcastID", "");
            mTitle = jObject.optString("Title", "");
            mImageURL = jObject.optString("BannerImageURL", "");
            mExternalURL = jObject.optString("ExternalURL", "");
            mType = jObject.optString("Type", "");
            mPriority = jObject.optString("Priority", "0");
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /** The row of the banner table. */
    public ContentValues insertIntoDatabase() {
        ContentValues values = new ContentValues();
        values.put("_entryid", mEntryID);
        values.put("_moduleid", mModuleID);
        values.put("_broadcastid", mBroadcastID);
        values.put("_title", mTitle);
        values.put("_image_url", mImageURL);
        values.put("_external_url", mExternalURL);
        values.put("_type", mType);
        values.put("_priority", mPriority);
        return values;
    }

    /** Every row of the cursor, in its order. */
    public ArrayList<Banner> retrieveFromDatabase(Cursor cursor) {
        ArrayList<Banner> banners = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Banner banner = new Banner();
                    banner.mEntryID = cursor.getString(cursor.getColumnIndex("_entryid"));
                    banner.mModuleID = cursor.getString(cursor.getColumnIndex("_moduleid"));
                    banner.mBroadcastID = cursor.getString(cursor.getColumnIndex("_broadcastid"));
                    banner.mTitle = cursor.getString(cursor.getColumnIndex("_title"));
                    banner.mImageURL = cursor.getString(cursor.getColumnIndex("_image_url"));
                    banner.mExternalURL = cursor.getString(cursor.getColumnIndex("_external_url"));
                    banner.mType = cursor.getString(cursor.getColumnIndex("_type"));
                    banner.mPriority = cursor.getString(cursor.getColumnIndex("_priority"));
                    banners.add(banner);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return banners;
    }

    public String getmModuleID() {
        return mModuleID;
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmImageURL() {
        return mImageURL;
    }

    public String getmExternalURL() {
        return mExternalURL;
    }

    /** A "file" banner opens a module item; any other opens its external URL. */
    public boolean isFile() {
        return "file".equalsIgnoreCase(mType);
    }
}
