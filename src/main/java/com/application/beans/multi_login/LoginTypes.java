package com.application.beans.multi_login;

import org.json.JSONObject;

import unnamed.AppLogger;

/**
 * One login type of the server's login configuration: its title, whether it is the prejoining
 * login, and its flow (screens) as JSON text.
 */
public class LoginTypes {

    private static final String TAG = LoginTypes.class.getSimpleName();

    public String LoginFlowTitle = "";
    public String isPrejoining = "false";
    public String Flow = "{}";

    public void dataSetter(JSONObject jsonObject) {
        try {
            LoginFlowTitle = jsonObject.optString("LoginFlowTitle", "");
            isPrejoining = jsonObject.optString("isPrejoining", "false");
            if (jsonObject.has("Flow") && !jsonObject.isNull("Flow")) {
                Flow = jsonObject.get("Flow").toString();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public String getLoginFlowTitle() {
        return LoginFlowTitle;
    }

    public String getIsPrejoining() {
        return isPrejoining;
    }

    public String getFlow() {
        return Flow;
    }
}
