/*
 * Carries one post file's metadata as strings between three forms. The first is the server JSON,
 * read by dataSetter. The second is rows of two tables: FileInfoContract, written by
 * insertIntoDatabase and read by retrieveFromDatabase, and SalesAssistFileContract, read by
 * retrieveProductFromDatabase. The third is a Parcel. dataSetter also derives the local download
 * and thumbnail paths from the links and the type, so a later insert stores those paths beside the
 * links. The column helper turns a missing or NULL column into "", isTrue reads the string flags,
 * and dataSetter and both retrieve methods log and swallow exceptions, keeping whatever was read
 * before the failure.
 */
package com.application.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AppUtils2;

/**
 * One file of a post (FileInfo[] in the server's JSON), stored in the FileInfoContract table.
 * RemoteURLPath is the local path the file is downloaded to.
 */
public class FileInfo implements Parcelable {

    private static final String TAG = FileInfo.class.getSimpleName();
    /**
     * All fields start as "", so a key absent from the JSON or a column absent from a cursor
     * leaves "" rather than null. IsShareable and IsRead are strings and are only read as flags
     * through isTrue.
     */
    private String FileID = "", BroadcastID = "", ModuleID = "", Name = "", Type = "", RemoteURL = "", RemoteURLPath = "",
            ThumbnailURL = "", ThumbnailPath = "", Size = "", Duration = "", IsShareable = "", IsRead = "";

    /**
     * Used by the retrieve methods, which then fill the fields directly from cursor columns.
     */
    public FileInfo() {
    }

    /**
     * Reads one FileInfo object of a post. The local paths are built from the file names of the
     * links, in the download folder of the file's type.
     */
    public void dataSetter(JsonObject jObject, String broadcastId, String moduleId) {
        try {
            // The IDs come from the arguments and are set before any JSON is read, so they are
            // kept even if a later step throws.
            BroadcastID = broadcastId;
            ModuleID = moduleId;
            // Each key is copied only when present and not JSON null; otherwise the field keeps
            // its previous value, "" on a fresh object.
            if (jObject.has("FileID") && !jObject.get("FileID").isJsonNull())
                FileID = jObject.get("FileID").getAsString();
            if (jObject.has("Name") && !jObject.get("Name").isJsonNull())
                Name = jObject.get("Name").getAsString();
            if (jObject.has("Type") && !jObject.get("Type").isJsonNull())
                Type = jObject.get("Type").getAsString();
            if (jObject.has("RemoteURL") && !jObject.get("RemoteURL").isJsonNull())
                RemoteURL = jObject.get("RemoteURL").getAsString();
            if (jObject.has("ThumbnailURL") && !jObject.get("ThumbnailURL").isJsonNull())
                ThumbnailURL = jObject.get("ThumbnailURL").getAsString();
            if (jObject.has("Size") && !jObject.get("Size").isJsonNull())
                Size = jObject.get("Size").getAsString();
            if (jObject.has("Duration") && !jObject.get("Duration").isJsonNull())
                Duration = jObject.get("Duration").getAsString();
            if (jObject.has("IsShareable") && !jObject.get("IsShareable").isJsonNull())
                IsShareable = jObject.get("IsShareable").getAsString();
            if (jObject.has("IsRead") && !jObject.get("IsRead").isJsonNull())
                IsRead = jObject.get("IsRead").getAsString();
            // Must run after Type is read, because the download folder for both paths is chosen
            // from this code.
            int typeCode = AppUtils2.getTypeCode(Type);
            // A path is built only when its link is non-empty; otherwise RemoteURLPath stays as it
            // was. The file name comes from the link through getFileNameFromPath.
            if (!TextUtils.isEmpty(RemoteURL))
                RemoteURLPath = AppUtils2.buildDownloadPath(typeCode, false, AppUtils2.getFileNameFromPath(RemoteURL));
            if (!TextUtils.isEmpty(ThumbnailURL))
                ThumbnailPath = AppUtils2.buildDownloadPath(typeCode, false, AppUtils2.getFileNameFromPath(ThumbnailURL));
        } catch (Exception e) {
            // Fields assigned before the failing step keep their new values, and nothing is
            // rethrown to the caller.
            AppLogger.logException(TAG, e);
        }
    }

    /** Keys are FileInfoContract column names. */
    public ContentValues insertIntoDatabase() {
        // Every column is always written except _isread, which is added only when the file reads
        // as read.
        ContentValues values = new ContentValues();
        values.put("_fileid", FileID);
        values.put("_broadcastid", BroadcastID);
        values.put("_moduleid", ModuleID);
        values.put("_name", Name);
        values.put("_type", Type);
        values.put("_remoteurl", RemoteURL);
        values.put("_remoteurlpath", RemoteURLPath);
        values.put("_thumbnailurl", ThumbnailURL);
        values.put("_thumbnailpath", ThumbnailPath);
        values.put("_size", Size);
        values.put("_duration", Duration);
        values.put("_isshareable", IsShareable);
        // A file already marked read stays read when its post is stored again.
        if (getIsRead())
            values.put("_isread", IsRead);
        // When IsRead is "0", "false" or "", the key is left out entirely. An update then leaves
        // the stored column untouched, and an insert gets the column's default.
        return values;
    }

    /** Rows of FileInfoContract. */
    public static ArrayList<FileInfo> retrieveFromDatabase(Cursor cursor) {
        // Returns an empty list, never null, when the cursor is null or has no rows. The cursor is
        // not closed here, so the caller keeps ownership of it.
        ArrayList<FileInfo> list = new ArrayList<>();
        try {
            // moveToFirst both positions the cursor and reports whether any row exists, so an
            // empty result skips the loop.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo info = new FileInfo();
                    info.FileID = column(cursor, "_fileid");
                    info.BroadcastID = column(cursor, "_broadcastid");
                    info.ModuleID = column(cursor, "_moduleid");
                    info.Name = column(cursor, "_name");
                    info.Type = column(cursor, "_type");
                    info.RemoteURL = column(cursor, "_remoteurl");
                    info.RemoteURLPath = column(cursor, "_remoteurlpath");
                    info.ThumbnailURL = column(cursor, "_thumbnailurl");
                    info.ThumbnailPath = column(cursor, "_thumbnailpath");
                    info.Size = column(cursor, "_size");
                    info.Duration = column(cursor, "_duration");
                    info.IsShareable = column(cursor, "_isshareable");
                    // The stored flag comes back as text, and getIsRead interprets it through
                    // isTrue.
                    info.IsRead = column(cursor, "_isread");
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before the error stay in the returned list; the row being read when it
            // failed is dropped.
            AppLogger.logException(TAG, e);
        }
        return list;
    }

    /** Rows of SalesAssistFileContract, the files of a sales assist product. */
    public static ArrayList<FileInfo> retrieveProductFromDatabase(Cursor cursor) {
        ArrayList<FileInfo> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileInfo info = new FileInfo();
                    // The same bean is filled from different column names. The tag ID lands in
                    // BroadcastID and the meta column in Duration.
                    info.FileID = column(cursor, "_sales_assist_file_id");
                    info.BroadcastID = column(cursor, "_sales_assist_file_tag_id");
                    info.ModuleID = column(cursor, "_sales_assist_file_module_id");
                    info.Name = column(cursor, "_sales_assist_file_name");
                    info.Type = column(cursor, "_sales_assist_file_type");
                    info.RemoteURL = column(cursor, "_sales_assist_file_link");
                    info.RemoteURLPath = column(cursor, "_sales_assist_file_path");
                    info.ThumbnailURL = column(cursor, "_sales_assist_file_thumb_file_link");
                    info.ThumbnailPath = column(cursor, "_sales_assist_file_thumb_file_path");
                    info.Size = column(cursor, "_sales_assist_file_size");
                    info.Duration = column(cursor, "_sales_assist_file_meta");
                    // IsRead is not read from this table, so it stays "" and getIsRead returns
                    // false for product files.
                    info.IsShareable = column(cursor, "_sales_assist_file_is_shareable");
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        return list;
    }

    private static String column(Cursor cursor, String name) {
        // getColumnIndex gives -1 for an unknown column, so a projection without the column yields
        // "" instead of throwing.
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    private static boolean isTrue(String value) {
        // Case-insensitive "true" or exactly "1" counts as true. For example, "TRUE" gives true,
        // while "yes", "2" and null give false.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    public String getFileID() {
        return FileID;
    }

    public void setFileID(String fileID) {
        FileID = fileID;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getRemoteURL() {
        return RemoteURL;
    }

    public void setRemoteURL(String remoteURL) {
        RemoteURL = remoteURL;
    }

    public String getRemoteURLPath() {
        return RemoteURLPath;
    }

    public void setRemoteURLPath(String remoteURLPath) {
        RemoteURLPath = remoteURLPath;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getThumbnailURL() {
        return ThumbnailURL;
    }

    public String getDuration() {
        return Duration;
    }

    /**
     * Shareable under the same rule as getIsRead.
     */
    public boolean getIsSharing() {
        return isTrue(IsShareable);
    }

    /** "true" or "1" is read. */
    public boolean getIsRead() {
        return isTrue(IsRead);
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding or reordering a
     * field means changing both in step.
     */
    public FileInfo(Parcel in) {
        FileID = in.readString();
        BroadcastID = in.readString();
        ModuleID = in.readString();
        Name = in.readString();
        Type = in.readString();
        RemoteURL = in.readString();
        RemoteURLPath = in.readString();
        ThumbnailURL = in.readString();
        ThumbnailPath = in.readString();
        Size = in.readString();
        Duration = in.readString();
        IsShareable = in.readString();
        IsRead = in.readString();
    }

    /**
     * Lets Android rebuild FileInfo objects and arrays from a Parcel, for example when they are
     * passed in an Intent or Bundle.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as the Parcel constructor; all thirteen fields, including IsRead and the
        // local paths, cross the Parcel.
        parcel.writeString(FileID);
        parcel.writeString(BroadcastID);
        parcel.writeString(ModuleID);
        parcel.writeString(Name);
        parcel.writeString(Type);
        parcel.writeString(RemoteURL);
        parcel.writeString(RemoteURLPath);
        parcel.writeString(ThumbnailURL);
        parcel.writeString(ThumbnailPath);
        parcel.writeString(Size);
        parcel.writeString(Duration);
        parcel.writeString(IsShareable);
        parcel.writeString(IsRead);
    }
}
