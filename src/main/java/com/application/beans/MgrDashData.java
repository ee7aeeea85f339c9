package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One post of the manager dashboard: its title and the module and broadcast it belongs to.
 */
public class MgrDashData implements Parcelable {

    private String mTitle;
    private String mModuleName;
    private String mModuleID;
    private String mBroadcastID;

    public MgrDashData(String mTitle, String mModuleName, String mModuleID, String mBroadcastID) {
        this.mTitle = mTitle;
        this.mModuleName = mModuleName;
        this.mModuleID = mModuleID;
        this.mBroadcastID = mBroadcastID;
    }

    protected MgrDashData(Parcel in) {
        mTitle = in.readString();
        mModuleName = in.readString();
        mModuleID = in.readString();
        mBroadcastID = in.readString();
    }

    public static final Creator<MgrDashData> CREATOR = new Creator<MgrDashData>() {
        @Override
        public MgrDashData createFromParcel(Parcel in) {
            return new MgrDashData(in);
        }

        @Override
        public MgrDashData[] newArray(int size) {
            return new MgrDashData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mModuleName);
        dest.writeString(mModuleID);
        dest.writeString(mBroadcastID);
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmModuleName() {
        return mModuleName;
    }

    public String getmModuleID() {
        return mModuleID;
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }
}
