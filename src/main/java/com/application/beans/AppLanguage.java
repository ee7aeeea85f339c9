package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * One language entry: an app language (id, name, code) or a per-language name of a module, tag or tab.
 */
public class AppLanguage implements Parcelable {

    private String LanguageID = "", LanguageName = "", LanguageCode = "", ModuleClientName = "", GroupName = "", TagName = "", TabTitle = "";

    public AppLanguage() {
    }

    public void dataSetter(JsonObject jObject) {
        try {
            if (jObject.has("LanguageID") && !jObject.get("LanguageID").isJsonNull())
                LanguageID = jObject.get("LanguageID").getAsString();
            if (jObject.has("LanguageName") && !jObject.get("LanguageName").isJsonNull())
                LanguageName = jObject.get("LanguageName").getAsString();
            if (jObject.has("LanguageCode") && !jObject.get("LanguageCode").isJsonNull())
                LanguageCode = jObject.get("LanguageCode").getAsString();
            if (jObject.has("ModuleClientName") && !jObject.get("ModuleClientName").isJsonNull())
                ModuleClientName = jObject.get("ModuleClientName").getAsString();
            if (jObject.has("GroupName") && !jObject.get("GroupName").isJsonNull())
                GroupName = jObject.get("GroupName").getAsString();
            if (jObject.has("TagName") && !jObject.get("TagName").isJsonNull())
                TagName = jObject.get("TagName").getAsString();
            if (jObject.has("TabTitle") && !jObject.get("TabTitle").isJsonNull())
                TabTitle = jObject.get("TabTitle").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLanguageID() {
        return LanguageID;
    }

    public String getModuleClientName() {
        return ModuleClientName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getTagName() {
        return TagName;
    }

    public String getTabTitle() {
        return TabTitle;
    }

    /** The spinner of languages shows the name. */
    @Override
    public String toString() {
        return LanguageName;
    }

    public AppLanguage(Parcel in) {
        LanguageID = in.readString();
        LanguageName = in.readString();
        LanguageCode = in.readString();
        ModuleClientName = in.readString();
        GroupName = in.readString();
        TagName = in.readString();
        TabTitle = in.readString();
    }

    public static final Creator<AppLanguage> CREATOR = new Creator<AppLanguage>() {
        @Override
        public AppLanguage createFromParcel(Parcel in) {
            return new AppLanguage(in);
        }

        @Override
        public AppLanguage[] newArray(int size) {
            return new AppLanguage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(LanguageID);
        parcel.writeString(LanguageName);
        parcel.writeString(LanguageCode);
        parcel.writeString(ModuleClientName);
        parcel.writeString(GroupName);
        parcel.writeString(TagName);
        parcel.writeString(TabTitle);
    }
}
