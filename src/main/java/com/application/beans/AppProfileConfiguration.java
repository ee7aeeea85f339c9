package com.application.beans;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What the profile screen shows, as the server configures it (meta.AppProfileConfiguration):
 * the fields to list and whether the logout button, the QR code and the picture are shown.
 */
public class AppProfileConfiguration {

    private JsonArray DisplayFields = new JsonArray();
    private String ShowLogoutButton = "", ShowQRCode = "", ShowProfilePicture = "";

    public AppProfileConfiguration(JsonObject jObject) {
        if (jObject.has("DisplayFields") && jObject.get("DisplayFields").isJsonArray())
            DisplayFields = jObject.getAsJsonArray("DisplayFields");
        if (jObject.has("ShowLogoutButton") && !jObject.get("ShowLogoutButton").isJsonNull())
            ShowLogoutButton = jObject.get("ShowLogoutButton").getAsString();
        if (jObject.has("ShowQRCode") && !jObject.get("ShowQRCode").isJsonNull())
            ShowQRCode = jObject.get("ShowQRCode").getAsString();
        if (jObject.has("ShowProfilePicture") && !jObject.get("ShowProfilePicture").isJsonNull())
            ShowProfilePicture = jObject.get("ShowProfilePicture").getAsString();
    }

    public JsonArray getDisplayFields() {
        return DisplayFields;
    }

    public String getShowLogoutButton() {
        return ShowLogoutButton;
    }

    public String getShowQRCode() {
        return ShowQRCode;
    }

    public String getShowProfilePicture() {
        return ShowProfilePicture;
    }
}
