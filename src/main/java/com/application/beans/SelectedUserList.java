package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.pr1;

/**
 * Parcelable holder for one selectable employee. All four fields start as empty strings, so the
 * getters return "" rather than null until something sets null.
 */
public class SelectedUserList implements Parcelable {

    private static final String TAG = SelectedUserList.class.getSimpleName();
    private String mEmployeeID = "", mEmployeeEmployeeID = "", mEmployeeName = "", mIsSelected = "";

    public SelectedUserList() {

    }

    /**
     * mIsSelected is never filled here. Each key keeps its current value unless both checks on it
     * pass. An exception is printed and swallowed, and fields already assigned stay set.
     */
    public void dataSetter(pr1 jObject) {
        try {
            if (jObject.F("EmployeeID") && !jObject.A("EmployeeID").p())
                mEmployeeID = jObject.A("EmployeeID").j();
            if (jObject.F("EmployeeEmployeeID") && !jObject.A("EmployeeEmployeeID").p())
                mEmployeeEmployeeID = jObject.A("EmployeeEmployeeID").j();
            if (jObject.F("EmployeeName") && !jObject.A("EmployeeName").p())
                mEmployeeName = jObject.A("EmployeeName").j();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getmEmployeeEmployeeID() {
        return mEmployeeEmployeeID;
    }

    public String getmEmployeeID() {
        return mEmployeeID;
    }

    public String getmEmployeeName() {
        return mEmployeeName;
    }

    /**
     * Treats "1" or "true", in any case, as selected. A null or empty flag is first stored as "",
     * so the comparison cannot throw and the result is false.
     */
    public boolean getmIsSelected() {
        if (TextUtils.isEmpty(mIsSelected))
            mIsSelected = "";
        return (mIsSelected.equalsIgnoreCase("1") || mIsSelected.equalsIgnoreCase("true"));
    }

    public void setmIsSelected(String mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them. Reordering one side
     * without the other shifts every field.
     */
    public SelectedUserList(Parcel in) {
        mEmployeeID = in.readString();
        mEmployeeEmployeeID = in.readString();
        mEmployeeName = in.readString();
        mIsSelected = in.readString();
    }

    public static final Creator<SelectedUserList> CREATOR = new Creator<SelectedUserList>() {
        @Override
        public SelectedUserList createFromParcel(Parcel in) {
            return new SelectedUserList(in);
        }

        @Override
        public SelectedUserList[] newArray(int size) {
            return new SelectedUserList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mEmployeeID);
        parcel.writeString(mEmployeeEmployeeID);
        parcel.writeString(mEmployeeName);
        parcel.writeString(mIsSelected);
    }
}
