package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.AppLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Tag of a module, built from JSON or a Parcel. String fields default to "" or "0", so a tag built
 * from JSON never returns null for keys that are missing.
 */
public class ModuleTag implements Parcelable {

    private String TagID = "";
    private String ModuleID = "";
    private String ModuleName = "";
    private String TagName = "";
    private String ParentTagID = "";
    private String Priority = "";
    private String BackgroundColor = "";
    private String Type = "";
    private String UnreadCount = "0";
    private String IsHidden = "0";
    private String ModuleClientName = "";
    private JsonObject IconID = new JsonObject();
    private JsonArray Children = new JsonArray();
    private ArrayList<AppLanguage> Languages = new ArrayList<>();


    public ModuleTag() {

    }

    /**
     * The read order matches writeToParcel. IconID and Children are not parcelled, so an
     * unparcelled tag has an empty IconID and no children.
     */
    public ModuleTag(Parcel in) {
        TagID = in.readString();
        ModuleID = in.readString();
        ModuleName = in.readString();
        TagName = in.readString();
        ParentTagID = in.readString();
        Priority = in.readString();
        BackgroundColor = in.readString();
        Type = in.readString();
        UnreadCount = in.readString();
        IsHidden = in.readString();
        ModuleClientName = in.readString();
        Languages = in.createTypedArrayList(AppLanguage.CREATOR);
    }

    public static final Creator<ModuleTag> CREATOR = new Creator<ModuleTag>() {
        @Override
        public ModuleTag createFromParcel(Parcel in) {
            return new ModuleTag(in);
        }

        @Override
        public ModuleTag[] newArray(int size) {
            return new ModuleTag[size];
        }
    };

    public String getTagID() {
        return TagID;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public String getModuleName() {
        return ModuleName;
    }

    public ModuleTag setModuleName(String ModuleName) {
        this.ModuleName = ModuleName;
        return this;
    }

    public String getTagName() {
        return TagName;
    }

    public String getParentTagID() {
        return ParentTagID;
    }

    public String getPriority() {
        if (TextUtils.isEmpty(Priority)) {
            Priority = "0";
        }
        return Priority;
    }

    /**
     * The value is prefixed with "#" unless it already contains one anywhere, and the result is
     * stored. For example, "FF0000" becomes "#FF0000", and a second call leaves it unchanged.
     */
    public String getBackgroundColor() {
        if (!BackgroundColor.contains("#"))
            BackgroundColor = "#" + BackgroundColor;
        return BackgroundColor;
    }

    public String getType() {
        return Type;
    }

    public String getIsHidden() {
        if (TextUtils.isEmpty(IsHidden)) {
            IsHidden = "0";
        }
        return IsHidden;
    }

    public String getModuleClientName() {
        return ModuleClientName;
    }

    public String getUnreadCount() {
        if (TextUtils.isEmpty(UnreadCount)) {
            UnreadCount = "0";
        }
        return UnreadCount;
    }

    public JsonObject getIconID() {
        return IconID;
    }

    public JsonArray getChildren() {
        return Children;
    }

    private static final String TAG = ModuleTag.class.getSimpleName();

    public ModuleTag(JsonObject object) {

        // A field is only assigned when its key is present and not JSON null. Any exception, such
        // as an IconID that is not an object, skips every later key, so those fields keep their
        // defaults.
        try {
            if (object.has("IsHidden")
                    && !object.get("IsHidden").isJsonNull()) {
                IsHidden = object.get("IsHidden").getAsString();
            }

            if (object.has("ModuleClientName")
                    && !object.get("ModuleClientName").isJsonNull()) {
                ModuleClientName = object.get("ModuleClientName").getAsString();
            }

            if (object.has("TagID")
                    && !object.get("TagID").isJsonNull()) {
                TagID = object.get("TagID").getAsString();
            }

            if (object.has("ModuleID")
                    && !object.get("ModuleID").isJsonNull()) {
                ModuleID = object.get("ModuleID").getAsString();
            }

            if (object.has("ModuleName")
                    && !object.get("ModuleName").isJsonNull()) {
                ModuleName = object.get("ModuleName").getAsString();
            }

            if (object.has("TagName")
                    && !object.get("TagName").isJsonNull()) {
                TagName = object.get("TagName").getAsString();
            }

            if (object.has("IconID")
                    && !object.get("IconID").isJsonNull()) {
                IconID = object.get("IconID").getAsJsonObject();
            }

            if (object.has("ParentTagID")
                    && !object.get("ParentTagID").isJsonNull()) {
                ParentTagID = object.get("ParentTagID").getAsString();
            }


            // "ModulePriority" is only used when "Priority" is absent
            if (object.has("Priority")) {
                if(!object.get("Priority").isJsonNull()){
                    Priority = object.get("Priority").getAsString();
                }
            } else {
                if (object.has("ModulePriority")
                        && !object.get("ModulePriority").isJsonNull()) {
                    Priority = object.get("ModulePriority").getAsString();
                }
            }

            if (object.has("BackgroundColor")
                    && !object.get("BackgroundColor").isJsonNull()) {
                BackgroundColor = object.get("BackgroundColor").getAsString();
            }

            if (object.has("Type")
                    && !object.get("Type").isJsonNull()) {
                Type = object.get("Type").getAsString();
            }

            if (object.has("UnreadCount")
                    && !object.get("UnreadCount").isJsonNull()) {
                UnreadCount = object.get("UnreadCount").getAsString();
            }

            if (object.has("Children")
                    && !object.get("Children").isJsonNull()) {
                Children = object.get("Children").getAsJsonArray();
            }

            if (object.has("Languages")) {
                // Concatenating with "" turns the element into its JSON text. A JSON null becomes
                // "null", which is mapped to an empty array.
                String languagesStr = "" + object.get("Languages");
                if (languagesStr.equalsIgnoreCase("null") || languagesStr.equalsIgnoreCase("")) {
                    languagesStr = "[]";
                }
                // This runs after TagName has been read, so a name from the current language
                // replaces the top-level TagName.
                setLanguages(languagesStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On a parse failure or non-array input, Children becomes an empty array rather than keeping
     * its old value.
     */
    public void setChildren(String str) {
        JsonArray array = new JsonArray();
        try {
            JsonElement jsonElement = new JsonParser().parse(str);
            array = jsonElement.getAsJsonArray();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        Children = array;
    }

    public void setTagName(String str) {
        TagName = str;
    }

    public void setLanguages(String toString) {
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
            Languages.clear();
            String currentLang = ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId();
            // Entries after the matching language are never added, so the list only holds entries
            // up to and including the match.
            for(int i=0;i<array.size();i++){
                AppLanguage obj=new AppLanguage();
                obj.dataSetter(array.get(i).getAsJsonObject());
                Languages.add(obj);
                // Stops at the currently selected language, taking its tag name if present
                if (!TextUtils.isEmpty(currentLang) && currentLang.equalsIgnoreCase(obj.getLanguageID())){
                    if (!TextUtils.isEmpty(obj.getTagName())) {
                        setTagName(obj.getTagName());
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public ModuleTag setType(String t) {
        Type = t;
        return this;
    }

    /**
     * Sums UnreadCount over the leaves. An entry with children contributes their total and its own
     * UnreadCount is ignored. With isFolder false, children are never descended into.
     */
    private long calculateUnreadCount(JsonArray array, boolean isFolder) {
        long count = 0;
        // Example children: [{UnreadCount:"2"}, {Children:[{UnreadCount:"3"},{UnreadCount:"1"}]}].
        // With isFolder true this gives 2+3+1=6. With isFolder false it gives 2, because the
        // second entry has no UnreadCount of its own.
        for (int i = 0; i < array.size(); i++) {
            JsonObject mChildTag = array.get(i).getAsJsonObject();
            JsonArray mChildArray = new JsonArray();
            if (isFolder) {
                if (mChildTag.has("Children")
                        && !mChildTag.get("Children").isJsonNull()) {
                    mChildArray = mChildTag.get("Children").getAsJsonArray();
                }
            }

            long childCount = 0;
            if (mChildArray.size() == 0) {
                if (mChildTag.has("UnreadCount")
                        && !mChildTag.get("UnreadCount").isJsonNull()) {
                    // A non-numeric count throws NumberFormatException. Nothing here catches it,
                    // so it propagates out of updateUnreadCount.
                    childCount = Long.parseLong(mChildTag.get("UnreadCount").getAsString());
                }
            } else {
                childCount = calculateUnreadCount(mChildArray, isFolder);
            }
            count = count + childCount;
        }
        return count;
    }

    /**
     * With no children, the existing count is kept. Otherwise the count is reset to "0" first, so
     * the result is only the children's total.
     */
    public void updateUnreadCount(boolean isFolder) {
        JsonArray array = getChildren();
        if (array.size() > 0) {
            UnreadCount = "0";
            long count = Long.parseLong(UnreadCount);
            count = count + calculateUnreadCount(array, isFolder);
            UnreadCount = String.valueOf(count);
        }
    }

    public void setUnreadCount(String unread) {
        UnreadCount = unread;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor field for field, with Languages last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TagID);
        dest.writeString(ModuleID);
        dest.writeString(ModuleName);
        dest.writeString(TagName);
        dest.writeString(ParentTagID);
        dest.writeString(Priority);
        dest.writeString(BackgroundColor);
        dest.writeString(Type);
        dest.writeString(UnreadCount);
        dest.writeString(IsHidden);
        dest.writeString(ModuleClientName);
        dest.writeTypedList(Languages);
    }
}
