package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A content tag of a module as the tag filter offers it: its ids, name, place and child tags, and
 * whether the user picked it.
 */
public class MobcastTag implements Parcelable {

    private String mModuleID;
    private String mBroadcastID;
    private String mTagID;
    private String mTagName;
    private String mType;
    private int mPosition;
    private boolean selected;
    private String mPriority;
    private String mParentTagID;
    private ArrayList<MobcastTag> mList = new ArrayList<MobcastTag>();

    public MobcastTag(String mModuleID, String mBroadcastID, String mTagID, String mTagName, String mType, int mPosition,
                      boolean selected, String mPriority, String mParentTagID, ArrayList<MobcastTag> mList) {
        this.mModuleID = mModuleID;
        this.mBroadcastID = mBroadcastID;
        this.mTagID = mTagID;
        this.mTagName = mTagName;
        this.mType = mType;
        this.mPosition = mPosition;
        this.selected = selected;
        this.mPriority = mPriority;
        this.mParentTagID = mParentTagID;
        this.mList = mList;
    }

    protected MobcastTag(Parcel in) {
        mModuleID = in.readString();
        mBroadcastID = in.readString();
        mTagID = in.readString();
        mTagName = in.readString();
        mType = in.readString();
        mPosition = in.readInt();
        selected = in.readByte() != 0;
        mPriority = in.readString();
        mParentTagID = in.readString();
        mList = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<MobcastTag> CREATOR = new Creator<MobcastTag>() {
        @Override
        public MobcastTag createFromParcel(Parcel in) {
            return new MobcastTag(in);
        }

        @Override
        public MobcastTag[] newArray(int size) {
            return new MobcastTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModuleID);
        dest.writeString(mBroadcastID);
        dest.writeString(mTagID);
        dest.writeString(mTagName);
        dest.writeString(mType);
        dest.writeInt(mPosition);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(mPriority);
        dest.writeString(mParentTagID);
        dest.writeTypedList(mList);
    }

    public String getmModuleID() {
        return mModuleID;
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public String getmTagID() {
        return mTagID;
    }

    public void setmTagID(String mTagID) {
        this.mTagID = mTagID;
    }

    public String getmTagName() {
        return mTagName;
    }

    public String getmType() {
        return mType;
    }

    public int getmPosition() {
        return mPosition;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getmPriority() {
        return mPriority;
    }

    public String getmParentTagID() {
        return mParentTagID;
    }

    public ArrayList<MobcastTag> getmList() {
        return mList;
    }
}
