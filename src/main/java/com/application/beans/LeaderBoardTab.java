package com.application.beans;

import org.json.JSONObject;

/**
 * One leaderboard tab's rank card for the signed-in user: rank, next milestone, points to go,
 * the date of the board and the user's picture.
 */
public class LeaderBoardTab {

    private String mEmployeeId = "", mRank = "", mNextMilestone = "", mNextMilestonePoints = "", mDate = "", mEmployeeProfile = "";

    /** Reads the "meta" object of a leaderboard response. */
    public LeaderBoardTab(JSONObject meta) {
        mEmployeeId = meta.optString("EmployeeID", "");
        mRank = meta.optString("Rank", "");
        mNextMilestone = meta.optString("NextMilestone", "");
        mNextMilestonePoints = meta.optString("NextMilestonePoints", "");
        mDate = meta.optString("Date", "");
        mEmployeeProfile = meta.optString("EmployeeProfile", "");
    }

    public String getmEmployeeId() {
        return mEmployeeId;
    }

    public String getmRank() {
        return mRank;
    }

    public String getmNextMilestone() {
        return mNextMilestone;
    }

    public String getmNextMilestonePoints() {
        return mNextMilestonePoints;
    }

    public String getmDate() {
        return mDate;
    }

    public String getmEmployeeProfile() {
        return mEmployeeProfile;
    }
}
