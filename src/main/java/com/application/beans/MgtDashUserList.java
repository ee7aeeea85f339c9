package com.application.beans;

import com.google.gson.JsonObject;

import unnamed.AppLogger;

/**
 * One employee of a manager-dashboard list: who it is and when they last acted on the post.
 */
public class MgtDashUserList {

    private static final String TAG = MgtDashUserList.class.getSimpleName();
    private String EmployeeID = "";
    private String EmployeeName = "";
    private String EmployeeDesignation = "";
    private String LastActivity = "";

    public void dataSetter(JsonObject jObject) {
        try {
            if (jObject.has("EmployeeID") && !jObject.get("EmployeeID").isJsonNull())
                EmployeeID = jObject.get("EmployeeID").getAsString();

            if (jObject.has("EmployeeName") && !jObject.get("EmployeeName").isJsonNull())
                EmployeeName = jObject.get("EmployeeName").getAsString();

            if (jObject.has("EmployeeDesignation") && !jObject.get("EmployeeDesignation").isJsonNull())
                EmployeeDesignation = jObject.get("EmployeeDesignation").getAsString();

            if (jObject.has("LastActivity") && !jObject.get("LastActivity").isJsonNull())
                LastActivity = jObject.get("LastActivity").getAsString();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getEmployeeDesignation() {
        return EmployeeDesignation;
    }

    public String getLastActivity() {
        return LastActivity;
    }
}
