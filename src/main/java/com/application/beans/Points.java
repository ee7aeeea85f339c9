package com.application.beans;

/**
 * One row of the points rules table: a tag header or a label with its points.
 */
public class Points {

    private String mId;
    private String mFieldId;
    private String mTagId;
    private String mPriority;
    private String mLabel;
    private String mValue;
    private String mElementType;

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmFieldId(String mFieldId) {
        this.mFieldId = mFieldId;
    }

    public void setmTagId(String mTagId) {
        this.mTagId = mTagId;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public String getmElementType() {
        return mElementType;
    }

    public void setmElementType(String mElementType) {
        this.mElementType = mElementType;
    }
}
