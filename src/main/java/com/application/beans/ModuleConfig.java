package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Module configuration that can be passed between Android components as a Parcelable; its language
 * list can be rebuilt from a JSON array.
 */
public class ModuleConfig implements Parcelable {

    private String mModuleID;
    private String mName;
    private String mClientName;
    private String mBroadcastID;
    private String mIconURL;
    private String mIconPath;
    private String mColor;
    private String mPriority;
    private String mGroupId;
    private String mGroupType;
    private String mIconName;
    private boolean isGroup;
    private String mUiType;
    private int mUnread;
    private String tagTemplateType,isTagListEnabled,isFilterEnabled,broadcastTags,isHidden;

    private ArrayList<AppLanguage> Languages = new ArrayList<>();

    public ModuleConfig() {
    }


    /**
     * Fields are read in exactly the order writeToParcel writes them, which is not the declaration
     * order: the broadcast ID comes before the name. Adding a field means adding it at the same
     * position in both methods.
     */
    public ModuleConfig(Parcel in) {
        mModuleID = in.readString();
        mBroadcastID = in.readString();
        mName = in.readString();
        mClientName = in.readString();
        mIconURL = in.readString();
        mIconPath = in.readString();
        mColor = in.readString();
        mPriority = in.readString();
        mGroupId = in.readString();
        mGroupType = in.readString();
        mIconName = in.readString();
        isGroup = in.readByte() != 0;
        mUiType = in.readString();
        mUnread = in.readInt();
        tagTemplateType = in.readString();
        isTagListEnabled = in.readString();
        isFilterEnabled = in.readString();
        broadcastTags = in.readString();
        isHidden = in.readString();
        Languages = in.createTypedArrayList(AppLanguage.CREATOR);
    }

    public String getBroadcastTags() {
        return broadcastTags;
    }

    public String getIsFilterEnabled() {
        return isFilterEnabled;
    }

    public String getIsTagListEnabled() {
        return isTagListEnabled;
    }

    public String getTagTemplateType() {
        return tagTemplateType;
    }
    public ArrayList<AppLanguage> getLanguages() {
        return Languages;
    }

    public void setBroadcastTags(String broadcastTags) {
        this.broadcastTags = broadcastTags;
    }

    public void setIsFilterEnabled(String isFilterEnabled) {
        this.isFilterEnabled = isFilterEnabled;
    }

    public void setIsTagListEnabled(String isTagListEnabled) {
        this.isTagListEnabled = isTagListEnabled;
    }

    public void setTagTemplateType(String tagTemplateType) {
        this.tagTemplateType = tagTemplateType;
    }

    /**
     * An empty or null input is treated as "[]", which clears the language list. Valid JSON that
     * is not an array returns before clearing, so the previous list is kept.
     */
    public void setLanguages(String toString,String Name) {
        try {

            if (TextUtils.isEmpty(toString)) {
                toString ="[]";
            }
            JsonElement jsonElement = new JsonParser().parse(toString);
            JsonArray array = new JsonArray();
            if (!jsonElement.isJsonArray()) {
                return;
            }
            array = jsonElement.getAsJsonArray();
            // The list is cleared before parsing the elements. If an element is not a JSON object,
            // the exception is caught below and the list keeps only the entries added before it.
            Languages.clear();
            String currentLang = ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId();
            for(int i=0;i<array.size();i++){
                AppLanguage obj=new AppLanguage();
                obj.dataSetter(array.get(i).getAsJsonObject());
                Languages.add(obj);
                // The client name follows the currently selected language
                if (!TextUtils.isEmpty(currentLang) && currentLang.equalsIgnoreCase(obj.getLanguageID())){
                    // The module client name takes priority over the group name. If both are
                    // empty, the existing client name is kept. The loop does not stop at a match,
                    // so the last matching entry wins.
                    if (!TextUtils.isEmpty(obj.getModuleClientName())) {
                        setmClientName(obj.getModuleClientName());
                    }else if (!TextUtils.isEmpty(obj.getGroupName())) {
                        setmClientName(obj.getGroupName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * A null or empty value is stored back as "0", so a later writeToParcel carries "0" rather
     * than null. Only "1" or "true", in any case, count as hidden.
     */
    public boolean getIsHidden() {
        if (TextUtils.isEmpty(isHidden))
            isHidden = "0";
        if (isHidden.equalsIgnoreCase("1") || isHidden.equalsIgnoreCase("true"))
            return true;
        return false;
    }

    public String getmModuleID() {
        return mModuleID;
    }

    public String getmName() {
        return mName;
    }

    public String getmClientName() {
        return mClientName;
    }

    public String getmBroadcastID() {
        return mBroadcastID;
    }

    public String getmIconURL() {
        return mIconURL;
    }

    public String getmIconPath() {
        return mIconPath;
    }

    public String getmColor() {
        return mColor;
    }

    public String getmPriority() {
        return mPriority;
    }

    /**
     * A null or empty group ID is replaced with "0" and kept, so callers never get an empty ID
     * from this getter.
     */
    public String getmGroupId() {
        if (TextUtils.isEmpty(mGroupId))
            mGroupId = "0";
        return mGroupId;
    }

    /**
     * The group type defaults to "0" and is kept, in the same way as the group ID.
     */
    public String getmGroupType() {
        if (TextUtils.isEmpty(mGroupType))
            mGroupType = "0";
        return mGroupType;
    }

    public String getmIconName() {
        return mIconName;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getmUiType() {
        return mUiType;
    }

    public int getmUnread() {
        return mUnread;
    }

    //region Setters

    public void setmModuleID(String mModuleID) {
        this.mModuleID = mModuleID;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmClientName(String mClientName) {
        this.mClientName = mClientName;
    }

    public void setmBroadcastID(String mBroadcastID) {
        this.mBroadcastID = mBroadcastID;
    }

    public void setmIconURL(String mIconURL) {
        this.mIconURL = mIconURL;
    }

    public void setmIconPath(String mIconPath) {
        this.mIconPath = mIconPath;
    }

    public void setmColor(String mColor) {
        this.mColor = mColor;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public void setmGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }

    public void setmGroupType(String mGroupType) {
        this.mGroupType = mGroupType;
    }

    public void setmIconName(String mIconName) {
        this.mIconName = mIconName;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setmUiType(String mUiType) {
        this.mUiType = mUiType;
    }
    public void setmUnread(int mUnread) {
        this.mUnread = mUnread;
    }
    //endregion


    public void printDetails(String text) {
        AppLogger.log(text, getmModuleID() + " : " + getmName()
                + " : " + getmClientName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModuleID);
        dest.writeString(mBroadcastID);
        dest.writeString(mName);
        dest.writeString(mClientName);
        dest.writeString(mIconURL);
        dest.writeString(mIconPath);
        dest.writeString(mColor);
        dest.writeString(mPriority);
        dest.writeString(mGroupId);
        dest.writeString(mGroupType);
        dest.writeString(mIconName);
        // The boolean is written as a single byte (1 or 0) because the constructor reads it back
        // with readByte() != 0.
        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeString(mUiType);
        dest.writeInt(mUnread);
        dest.writeString(tagTemplateType);
        dest.writeString(isTagListEnabled);
        dest.writeString(isFilterEnabled);
        dest.writeString(broadcastTags);
        dest.writeString(isHidden);
        // The language list must stay the last field written, because the constructor reads it
        // last with AppLanguage.CREATOR.
        dest.writeTypedList(Languages);
    }

    public static final Creator<ModuleConfig> CREATOR = new Creator<ModuleConfig>() {
        @Override
        public ModuleConfig createFromParcel(Parcel in) {
            return new ModuleConfig(in);
        }

        @Override
        public ModuleConfig[] newArray(int size) {
            return new ModuleConfig[size];
        }
    };
}
