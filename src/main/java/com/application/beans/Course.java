package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a course's chapter list: a file of the course, or the synthetic "Quiz" or
 * "Feedback" row. It travels between the course screens in the "course" extra.
 */
public class Course implements Parcelable {

    private String mModuleID;
    private String mBroadcastID;
    private String mAssessmentId;
    private String mFileID;
    private String mName;
    private String mFilePath;
    private String mFileLink;
    private String mURL;
    private String mFileType;
    private String mFileSize;
    private String mQuizScorePer;
    private boolean isRead;
    private int isNoActionAttemptsInHandExhaustPass;
    private FileInfo fileInfo;

    public Course() {
    }

    protected Course(Parcel in) {
        mModuleID = in.readString();
        mBroadcastID = in.readString();
        mAssessmentId = in.readString();
        mFileID = in.readString();
        mName = in.readString();
        mFilePath = in.readString();
        mFileLink = in.readString();
        mURL = in.readString();
        mFileType = in.readString();
        mFileSize = in.readString();
        mQuizScorePer = in.readString();
        isRead = in.readByte() != 0;
        isNoActionAttemptsInHandExhaustPass = in.readInt();
        fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModuleID);
        dest.writeString(mBroadcastID);
        dest.writeString(mAssessmentId);
        dest.writeString(mFileID);
        dest.writeString(mName);
        dest.writeString(mFilePath);
        dest.writeString(mFileLink);
        dest.writeString(mURL);
        dest.writeString(mFileType);
        dest.writeString(mFileSize);
        dest.writeString(mQuizScorePer);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(isNoActionAttemptsInHandExhaustPass);
        dest.writeParcelable(fileInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

    public void setmModuleID(String mModuleID) {
        this.mModuleID = mModuleID;
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public void setmBroadcastID(String mBroadcastID) {
        this.mBroadcastID = mBroadcastID;
    }

    /** The assessment a row of an assessment course stands for (its post id). */
    public String getmAssessmentId() {
        return mAssessmentId;
    }

    public String getmFileID() {
        return mFileID;
    }

    public void setmFileID(String mFileID) {
        this.mFileID = mFileID;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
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

    public String getmURL() {
        return mURL;
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    public String getmFileType() {
        return mFileType;
    }

    public void setmFileType(String mFileType) {
        this.mFileType = mFileType;
    }

    public String getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(String mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getmQuizScorePer() {
        return mQuizScorePer;
    }

    public void setmQuizScorePer(String mQuizScorePer) {
        this.mQuizScorePer = mQuizScorePer;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Quiz row status: 0 none, 1 below passing with attempts left, 2 below passing with the
     * attempts used up, 3 passed, 4 completed.
     */
    public int getIsNoActionAttemptsInHandExhaustPass() {
        return isNoActionAttemptsInHandExhaustPass;
    }

    public void setIsNoActionAttemptsInHandExhaustPass(int isNoActionAttemptsInHandExhaustPass) {
        this.isNoActionAttemptsInHandExhaustPass = isNoActionAttemptsInHandExhaustPass;
    }

    /** The file this row was built from; the image viewer opens it. */
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
