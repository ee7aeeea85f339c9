/*
 * Holds a tab's title and its per-language entries, parsed from a Gson object. dataSetter takes
 * the title directly and passes the Languages array to setLanguages as JSON text, which parses it
 * again and rebuilds the list of AppLanguage objects.
 */
package com.application.beans;

import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.AppLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TabTitles {

    private final String TAG = TabTitles.class.getSimpleName();
    private ArrayList<AppLanguage> Languages = null;
    private String TabTitle;

    public TabTitles() {
        Languages = new ArrayList<AppLanguage>();
    }

    /**
     * Method use for data parsing
     */
    public void dataSetter(JsonObject jObject) {
        try {

            if (jObject.has("TabTitle") && !jObject.get("TabTitle").isJsonNull())
                TabTitle = jObject.get("TabTitle").getAsString();

            if (jObject.has("Languages") && !jObject.get("Languages").isJsonNull()) {
                if (jObject.get("Languages").isJsonArray())
                    setLanguages(jObject.get("Languages").getAsJsonArray().toString());
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * @return The Languages
     */
    public ArrayList<AppLanguage> getLanguages() {
        return Languages;
    }

    /**
     * @return The TabTitle
     */
    public String getTabTitle() {
        return TabTitle;
    }

    /**
     * The parameter shadows the field, so this.Languages is the list. Null or empty text becomes
     * "[]", which just empties the list; otherwise the list is cleared and one AppLanguage is
     * added per element, in array order. An element that is not an object throws, and the elements
     * before it stay in the list.
     */
    public void setLanguages(String Languages) {
        try {
            if (TextUtils.isEmpty(Languages))
                Languages = "[]";
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(Languages).getAsJsonArray();
            this.Languages.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                AppLanguage language = new AppLanguage();
                language.dataSetter(jsonArray.get(i).getAsJsonObject());
                this.Languages.add(language);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTabTitle(String TabTitle) {
        this.TabTitle = TabTitle;
    }

}
