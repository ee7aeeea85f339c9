package com.application.beans;

import com.google.gson.JsonObject;

import unnamed.AppLogger;

/**
 * The envelope of a server response: its "data" kept as JSON text.
 */
public class ApiResponse {

    private static final String TAG = ApiResponse.class.getSimpleName();
    private String data;

    public void dataSetter(JsonObject root) {
        try {
            if (root.has("data") && !root.get("data").isJsonNull()) {
                data = root.get("data").toString();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public String getData() {
        return data;
    }
}
