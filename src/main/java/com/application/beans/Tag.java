/*
 * Models a tag with its module, parent, priority, colour, type, icon details and per-language
 * names, built from a Gson object and passed between Android components as a Parcelable.
 * dataSetter reads the server keys, keeps Children as raw JSON text and sends the Languages array
 * through setLanguages to build AppLanguage objects. The position, the selection and last-element
 * flags, the icon path, mId and the Universal reference are not read from JSON and change only
 * through their setters or a parcel. getmTagName picks a translated name using the language
 * selected in the app preferences.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Tag implements Parcelable {
    private String mId = null;
    private String mModuleId = null;
    private String mTagId = null;
    private String mTagName = null;
    /**
     * Children stay as JSON array text, not parsed tags; "[]" means none, and dataSetter replaces
     * it only when the key holds an array.
     */
    private String mChildren = "[]";
    private String mPriority = null;
    private String mBackgroundColor = null, mType = null;
    private String mParentTagId = null;
    private int mPosition = 0;
    private boolean isSelected = false;
    private String mIconUrl, mIconPath, mIconName, mIconID;
    private boolean isLastElement = false;
    private Universal universal = null;
    /**
     * The no-argument constructor creates this list empty; the Parcel constructor replaces it with
     * the list read from the parcel.
     */
    private ArrayList<AppLanguage> Languages = null;

    public Tag() {
        Languages = new ArrayList<AppLanguage>();
    }

    /**
     * Method use for data parsing
     */
    public void dataSetter(JsonObject jObject) {
        // Each key is copied only when present and not JSON null, so a partial object leaves the
        // other fields as they were; an exception is printed and stops parsing at that key.
        try {
            if (jObject.has("TagID") && !jObject.get("TagID").isJsonNull())
                mTagId = jObject.get("TagID").getAsString();
            if (jObject.has("ModuleID") && !jObject.get("ModuleID").isJsonNull())
                mModuleId = jObject.get("ModuleID").getAsString();
            if (jObject.has("TagName") && !jObject.get("TagName").isJsonNull())
                mTagName = jObject.get("TagName").getAsString();
            if (jObject.has("Children") && !jObject.get("Children").isJsonNull()) {
                if (jObject.get("Children").isJsonArray())
                    mChildren = jObject.get("Children").getAsJsonArray().toString();
            }
            if (jObject.has("ParentTagID") && !jObject.get("ParentTagID").isJsonNull())
                mParentTagId = jObject.get("ParentTagID").getAsString();
            if (jObject.has("Priority") && !jObject.get("Priority").isJsonNull())
                mPriority = jObject.get("Priority").getAsString();
            if (jObject.has("BackgroundColor") && !jObject.get("BackgroundColor").isJsonNull())
                mBackgroundColor = jObject.get("BackgroundColor").getAsString();
            if (jObject.has("Type") && !jObject.get("Type").isJsonNull())
                mType = jObject.get("Type").getAsString();
            // IconID arrives as a nested object: its IconID, IconName and IconRemoteURL keys fill
            // the three icon fields, and a value that is not an object is ignored.
            if (jObject.has("IconID") && !jObject.get("IconID").isJsonNull()) {
                if (jObject.get("IconID").isJsonObject()) {
                    JsonObject jsonIcon = jObject.get("IconID").getAsJsonObject();
                    if (jsonIcon.has("IconID") && !jsonIcon.get("IconID").isJsonNull())
                        mIconID = jsonIcon.get("IconID").getAsString();
                    if (jsonIcon.has("IconName") && !jsonIcon.get("IconName").isJsonNull())
                        mIconName = jsonIcon.get("IconName").getAsString();
                    if (jsonIcon.has("IconRemoteURL") && !jsonIcon.get("IconRemoteURL").isJsonNull())
                        mIconUrl = jsonIcon.get("IconRemoteURL").getAsString();
                }
            }
            if (jObject.has("Languages") && !jObject.get("Languages").isJsonNull()) {
                if (jObject.get("Languages").isJsonArray())
                    setLanguages(jObject.get("Languages").getAsJsonArray().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return The Languages
     */
    public ArrayList<AppLanguage> getLanguages() {
        return Languages;
    }

    /**
     * @return The universal
     */
    public Universal getUniversal() {
        return universal;
    }

    /**
     * @return The mId
     */
    public String getmId() {
        return mId;
    }

    /**
     * @return The mBackgroundColor
     */
    public String getmBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * @return The mChildren
     */
    public String getmChildren() {
        return mChildren;
    }

    /**
     * @return The mIconID
     */
    public String getmIconID() {
        return mIconID;
    }

    /**
     * @return The mIconName
     */
    public String getmIconName() {
        return mIconName;
    }

    /**
     * @return The mIconPath
     */
    public String getmIconPath() {
        return mIconPath;
    }

    /**
     * @return The mIconUrl
     */
    public String getmIconUrl() {
        return mIconUrl;
    }

    /**
     * @return The mModuleId
     */
    public String getmModuleId() {
        return mModuleId;
    }

    /**
     * @return The mParentTagId
     */
    public String getmParentTagId() {
        return mParentTagId;
    }

    /**
     * @return The mPosition
     */
    public int getmPosition() {
        return mPosition;
    }

    /**
     * @return The mPriority
     */
    public String getmPriority() {
        // A null or empty priority is replaced by "0" and stored in the field, so later calls
        // return "0" without checking again.
        if (TextUtils.isEmpty(mPriority))
            mPriority = "0";
        return mPriority;
    }

    /**
     * @return The mTagId
     */
    public String getmTagId() {
        return mTagId;
    }

    /**
     * @return The mTagName
     */
    public String getmTagName() {
        if (TextUtils.isEmpty(mTagName))
            mTagName = "";
        // Scans Languages in order and takes the name of the first entry whose language ID matches
        // the selected language ID from preferences, ignoring case. For example, with selection
        // "2" and entries for "1" and "2", entry "2"'s name is returned. The match is written into
        // mTagName, so when no entry matches on a later call, the last stored name is returned:
        // either the parsed TagName or an earlier translation.
        if (Languages != null && Languages.size() > 0) {
            for (AppLanguage obj : Languages) {
                if (obj.getLanguageID().equalsIgnoreCase(ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId())) {
                    mTagName = obj.getTagName();
                    break;
                }
            }
        }
        return mTagName;
    }

    /**
     * @return The mType
     */
    public String getmType() {
        return mType;
    }

    /**
     * @return The isLastElement
     */
    public boolean isLastElement() {
        return isLastElement;
    }

    /**
     * @return The isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The parameter shadows the field, so this.Languages is the list being rebuilt. Null or empty
     * text becomes "[]" and just empties it; otherwise one AppLanguage is added per array element,
     * and an element that is not an object ends the loop with the earlier ones kept.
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

    public void setLastElement(boolean isLastElement) {
        this.isLastElement = isLastElement;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setUniversal(Universal universal) {
        this.universal = universal;
    }

    public void setmBackgroundColor(String mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public void setmChildren(String mChildren) {
        this.mChildren = mChildren;
    }

    public void setmIconID(String mIconID) {
        this.mIconID = mIconID;
    }

    public void setmIconName(String mIconName) {
        this.mIconName = mIconName;
    }

    public void setmIconPath(String mIconPath) {
        this.mIconPath = mIconPath;
    }

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmModuleId(String mModuleId) {
        this.mModuleId = mModuleId;
    }

    public void setmParentTagId(String mParentTagId) {
        this.mParentTagId = mParentTagId;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public void setmTagId(String mTagId) {
        this.mTagId = mTagId;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only would shift every value after it. The two flags come back from single
     * bytes, where any non-zero byte means true.
     */
    public Tag(Parcel in) {
        mId = in.readString();
        mModuleId = in.readString();
        mParentTagId = in.readString();
        mBackgroundColor = in.readString();
        mTagId = in.readString();
        mTagName = in.readString();
        mType = in.readString();
        mPosition = in.readInt();
        isSelected = in.readByte() != 0;
        mPriority = in.readString();
        mIconUrl = in.readString();
        mIconPath = in.readString();
        mIconName = in.readString();
        mIconID = in.readString();
        mChildren = in.readString();
        isLastElement = in.readByte() != 0;
        // Uses the Universal class loader to rebuild it; a null written on the other side comes
        // back as null.
        universal = in.readParcelable(Universal.class.getClassLoader());
        Languages = in.createTypedArrayList(AppLanguage.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mModuleId);
        dest.writeString(mParentTagId);
        dest.writeString(mBackgroundColor);
        dest.writeString(mTagId);
        dest.writeString(mTagName);
        dest.writeString(mType);
        dest.writeInt(mPosition);
        // Booleans go out as byte 1 or 0 because the Parcel constructor reads them with readByte.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(mPriority);
        dest.writeString(mIconUrl);
        dest.writeString(mIconPath);
        dest.writeString(mIconName);
        dest.writeString(mIconID);
        dest.writeString(mChildren);
        dest.writeByte((byte) (isLastElement ? 1 : 0));
        // The Universal and the language list come last, matching the two final reads in the
        // Parcel constructor.
        dest.writeParcelable(universal, flags);
        dest.writeTypedList(Languages);
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
