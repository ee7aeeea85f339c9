package com.application.beans;

/**
 * One tag of a sales assist module's tag tree, as listed on one level: its id, name, priority and
 * icon (remote link and local path).
 */
public class SalesAssistProduct {

    private String mTagId;
    private String mTagName;
    private String mFilePath;
    private String mFileLink;
    private String mPriority;

    public String getmTagId() {
        return mTagId;
    }

    public void setmTagId(String mTagId) {
        this.mTagId = mTagId;
    }

    public String getmTagName() {
        return mTagName;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getmFileLink() {
        return mFileLink;
    }

    public void setmFileLink(String mFileLink) {
        this.mFileLink = mFileLink;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }
}
