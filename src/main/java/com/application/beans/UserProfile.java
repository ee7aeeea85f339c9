package com.application.beans;

import com.google.gson.JsonObject;

/**
 * One row of the profile screen, from AppProfileConfiguration.DisplayFields: a label and its value.
 */
public class UserProfile {

    private String mLabel = "", mValue = "";

    public UserProfile(JsonObject jObject) {
        if (jObject.has("Label") && !jObject.get("Label").isJsonNull())
            mLabel = jObject.get("Label").getAsString();
        if (jObject.has("Value") && !jObject.get("Value").isJsonNull())
            mValue = jObject.get("Value").getAsString();
    }

    public String getmLabel() {
        return mLabel;
    }

    public String getmValue() {
        return mValue;
    }
}
