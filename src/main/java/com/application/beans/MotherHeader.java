package com.application.beans;

/**
 * One page of the home pager: its title and unread count.
 */
public class MotherHeader {

    private String mTitle;
    private String mUnreadCount;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmUnreadCount(String mUnreadCount) {
        this.mUnreadCount = mUnreadCount;
    }
}
