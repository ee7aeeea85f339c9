package com.application.beans;

import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.dr1;
import unnamed.pr1;
import unnamed.sr1;

/**
 * Holds a tab title plus per-language entries parsed from the same JSON object.
 */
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
    public void dataSetter(pr1 jObject) {
        try {

            if (jObject.F("TabTitle") && !jObject.A("TabTitle").p())
                TabTitle = jObject.A("TabTitle").j();

            // Languages is turned back into a string and parsed again by setLanguages, which
            // replaces any entries already held.
            if (jObject.F("Languages") && !jObject.A("Languages").p()) {
                if (jObject.A("Languages").o())
                    setLanguages(jObject.A("Languages").e().toString());
            }

        } catch (Exception e) {
            AppLogger.error(TAG, e);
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
     * Replaces the list contents with entries parsed from a JSON array string. Null or empty input
     * becomes "[]", which clears the list. If parsing fails midway, the entries added so far stay
     * in the list.
     */
    public void setLanguages(String Languages) {
        try {
            if (TextUtils.isEmpty(Languages))
                Languages = "[]";
            sr1 parser = new sr1();
            dr1 jsonArray = parser.a(Languages).e();
            this.Languages.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                AppLanguage language = new AppLanguage();
                language.dataSetter(jsonArray.x(i).g());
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
