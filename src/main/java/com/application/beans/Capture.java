package com.application.beans;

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
}
