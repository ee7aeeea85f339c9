package com.application.beans;

/**
 * One row of a single-choice list of texts (the decline reasons): its text, whether it is picked,
 * and for a free-text row ("Other") whether the remark box shows and what was typed in it.
 */
public class SimpleItem {

    private String mString;
    private boolean selected;
    private boolean reason;
    private String mRemark = "";

    public SimpleItem(String mString, boolean selected) {
        this.mString = mString;
        this.selected = selected;
    }

    public String getmString() {
        return mString;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isReason() {
        return reason;
    }

    public void setReason(boolean reason) {
        this.reason = reason;
    }

    public String getmRemark() {
        return mRemark;
    }

    public void setmRemark(String mRemark) {
        this.mRemark = mRemark;
    }
}
