/*
 * Holds one event row as strings and flags filled through setters, and makes the broadcast ID its
 * identity. equals and hashCode both key on that ID, so hash-based sets and maps treat two rows
 * sharing an ID as one event. equals also has a second branch that matches a TagModel by tag ID.
 */
package com.application.beans;

/**
 * One conference or event row of a list: what the list shows and the tag it is filed under.
 */
public class Event {

    /**
     * Identity of the row. Every String field starts as "" rather than null, so getters return
     * null only after a setter has been passed null.
     */
    private String BroadcastID = "";
    private String Title = "";
    private String StartDate = "";
    private String StartTime = "";
    private String By = "";
    /**
     * The counts are kept as the text they arrive in; no arithmetic is done on them here.
     */
    private String LikeCount = "";
    private String ViewCount = "";
    private String TotalGoing = "";
    private String IsGoing = "";
    /**
     * Unset flags default to false, unlike the String fields.
     */
    private boolean IsRead;
    private boolean IsLike;
    private String UnixTimestamp = "";
    private String Type = "";
    private String TagID = "";

    public String getBroadcastID() {
        return BroadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        BroadcastID = broadcastID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getBy() {
        return By;
    }

    public void setBy(String by) {
        By = by;
    }

    public String getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(String likeCount) {
        LikeCount = likeCount;
    }

    public String getViewCount() {
        return ViewCount;
    }

    public void setViewCount(String viewCount) {
        ViewCount = viewCount;
    }

    public String getTotalGoing() {
        return TotalGoing;
    }

    public void setTotalGoing(String totalGoing) {
        TotalGoing = totalGoing;
    }

    public void setIsGoing(String isGoing) {
        IsGoing = isGoing;
    }

    public boolean getIsRead() {
        return IsRead;
    }

    public void setIsRead(boolean isRead) {
        IsRead = isRead;
    }

    public void setIsLike(boolean isLike) {
        IsLike = isLike;
    }

    public String getUnixTimestamp() {
        return UnixTimestamp;
    }

    public void setUnixTimestamp(String unixTimestamp) {
        UnixTimestamp = unixTimestamp;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTagID() {
        return TagID;
    }

    public void setTagID(String tagID) {
        TagID = tagID;
    }

    /**
     * Equal to another Event with the same broadcast ID, and to a TagModel carrying this event's
     * tag ID (so a list of tags "contains" every event filed under one of them).
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Event) {
            // A null broadcast ID never matches. For example, IDs "42" and "42" match, while "42"
            // and "" do not.
            return getBroadcastID() != null && getBroadcastID().equals(((Event) obj).getBroadcastID());
        } else if (obj instanceof TagModel) {
            // getTagID() is called on the TagModel first, so it must return non-null. The
            // comparison is exact, case-sensitive String equality.
            return ((TagModel) obj).getTagID().equals(getTagID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only BroadcastID feeds the hash, which agrees with the Event branch of equals; a null ID
        // hashes to 0.
        return BroadcastID == null ? 0 : BroadcastID.hashCode();
    }
}
