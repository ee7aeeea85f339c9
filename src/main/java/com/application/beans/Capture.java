package com.application.beans;

import com.google.gson.JsonObject;

import unnamed.AppLogger;
import unnamed.AppUtils2;

/**
 * A file picked or captured to go with a post: its path, its size as shown, and a thumbnail path
 * (the forum keeps the file's extension there).
 */
public class Capture {

    private String mFilePath;
    private String mFileSize;
    private String mFileThumbnailPath;

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(String mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getmFileThumbnailPath() {
        return mFileThumbnailPath;
    }

    public void setmFileThumbnailPath(String mFileThumbnailPath) {
        this.mFileThumbnailPath = mFileThumbnailPath;
    }

    // A file already sent with a to-do reply: its type and link, read by dataSetter.
    private String mType;
    private String mRemoteURL;

    public String getType() {
        return mType;
    }

    public String getRemoteURL() {
        return mRemoteURL;
    }

    /**
     * Reads one attachment of a to-do reply ({FileID, Name, Type, RemoteURL, Size}). The local
     * path is where the file is downloaded to, in the folder of its type; the thumbnail field
     * holds the extension, as for picked files.
     */
    public void dataSetter(JsonObject jObject) {
        try {
            String name = "";
            if (jObject.has("Name") && !jObject.get("Name").isJsonNull())
                name = jObject.get("Name").getAsString();
            if (jObject.has("Type") && !jObject.get("Type").isJsonNull())
                mType = jObject.get("Type").getAsString();
            if (jObject.has("RemoteURL") && !jObject.get("RemoteURL").isJsonNull())
                mRemoteURL = jObject.get("RemoteURL").getAsString();
            if (jObject.has("Size") && !jObject.get("Size").isJsonNull())
                mFileSize = jObject.get("Size").getAsString();
            if (mRemoteURL != null)
                mFilePath = AppUtils2.buildDownloadPath(AppUtils2.getTypeCode(mType), false, AppUtils2.getFileNameFromPath(mRemoteURL));
            mFileThumbnailPath = name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            AppLogger.logException(Capture.class.getSimpleName(), e);
        }
    }
}
