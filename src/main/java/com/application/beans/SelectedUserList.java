/*
 * Holds one employee entry that can be marked as selected, filled from a Gson object and passed
 * between Android components as a Parcelable. dataSetter fills only the three employee strings;
 * the selection flag comes from setmIsSelected or from a parcel.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class SelectedUserList implements Parcelable {

    private static final String TAG = SelectedUserList.class.getSimpleName();
    /**
     * With empty-string defaults, a key missing from the JSON leaves its getter returning ""
     * rather than null.
     */
    private String mEmployeeID = "", mEmployeeEmployeeID = "", mEmployeeName = "", mIsSelected = "";

    public SelectedUserList() {

    }

    /**
     * Each key is copied only when present and not JSON null; if a conversion throws, the
     * exception is printed and fields already read keep their new values.
     */
    public void dataSetter(JsonObject jObject) {
        try {
            if (jObject.has("EmployeeID") && !jObject.get("EmployeeID").isJsonNull())
                mEmployeeID = jObject.get("EmployeeID").getAsString();
            if (jObject.has("EmployeeEmployeeID") && !jObject.get("EmployeeEmployeeID").isJsonNull())
                mEmployeeEmployeeID = jObject.get("EmployeeEmployeeID").getAsString();
            if (jObject.has("EmployeeName") && !jObject.get("EmployeeName").isJsonNull())
                mEmployeeName = jObject.get("EmployeeName").getAsString();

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

    public boolean getmIsSelected() {
        // A null flag is first turned into "" so the comparison cannot fail on null; the result is
        // true only for "1" or "true" in any case, e.g. "TRUE" gives true, "yes" gives false.
        if (TextUtils.isEmpty(mIsSelected))
            mIsSelected = "";
        return (mIsSelected.equalsIgnoreCase("1") || mIsSelected.equalsIgnoreCase("true"));
    }

    public void setmIsSelected(String mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them.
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
