package com.application.beans;

import com.application.utils.ApplicationLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import unnamed.AppLogger;

/**
 * The statistics action ids of the application (modules' meta "StatisticsActions"): the id the
 * server gives each user action (Read, Like, View...), sent back with each statistics report.
 */
public class Actions {

    private static final String TAG = Actions.class.getSimpleName();
    private static Actions instance;
    private JsonObject actions = new JsonObject();

    public static synchronized Actions getInstance() {
        if (instance == null) {
            instance = new Actions();
        }
        return instance;
    }

    public void dataSetter(JsonObject jObject) {
        try {
            actions = jObject;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public String getAction(String name) {
        if (actions.size() == 0) {
            // Not fed in this process yet: the ids the modules' answer stored.
            try {
                actions = JsonParser.parseString(ApplicationLoader.getInstance().getPreferences().getApplicationActionId()).getAsJsonObject();
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
        return actions.has(name) && !actions.get(name).isJsonNull() ? actions.get(name).getAsString() : "";
    }

    public String getAccept() {
        return getAction("Accept");
    }

    public String getActionButtonClicked() {
        return getAction("ActionButtonClicked");
    }

    public String getAttempt() {
        return getAction("Attempt");
    }

    public String getAttended() {
        return getAction("Attended");
    }

    public String getCongratulate() {
        return getAction("Congratulate");
    }

    public String getDecline() {
        return getAction("Decline");
    }

    public String getLike() {
        return getAction("Like");
    }

    public String getMessage() {
        return getAction("Message");
    }

    public String getRead() {
        return getAction("Read");
    }

    public String getShare() {
        return getAction("Share");
    }

    public String getTimeOut() {
        return getAction("TimeOut");
    }

    public String getView() {
        return getAction("View");
    }
}
