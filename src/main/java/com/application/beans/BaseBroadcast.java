package com.application.beans;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * A post (broadcast) of the server, kept as its JSON object with the server's key names, and its
 * files. Flags are the text the server or the table gave ("true", "false", "1", "0").
 */
public class BaseBroadcast {

    public JsonObject data = new JsonObject();
    public ArrayList<FileInfo> mArrayListFileInfo = new ArrayList<>();

    public static boolean isTrue(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    /** The text of a key, or the default when it is absent or JSON null. */
    public String value(String key, String defaultValue) {
        JsonElement element = data.get(key);
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public void set(String key, String value) {
        data.addProperty(key, value);
    }

    /**
     * Takes every key of the post; keys it lacks keep their current values, so a bean filled from
     * the table can be refreshed from a response. IsLiked and IsSharing are the server's other
     * names for IsLike and IsSharingEnabled.
     */
    public void dataSetter(JsonObject object) {
        try {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                data.add(entry.getKey(), entry.getValue().deepCopy());
            }
            if (object.has("IsLiked") && !object.has("IsLike")) {
                data.add("IsLike", object.get("IsLiked").deepCopy());
            }
            if (object.has("IsSharing") && !object.has("IsSharingEnabled")) {
                data.add("IsSharingEnabled", object.get("IsSharing").deepCopy());
            }
            if (object.has("FileInfo") && object.get("FileInfo").isJsonArray()) {
                mArrayListFileInfo = new ArrayList<>();
                JsonArray files = object.getAsJsonArray("FileInfo");
                for (int i = 0; i < files.size(); i++) {
                    FileInfo info = new FileInfo();
                    info.dataSetter(files.get(i).getAsJsonObject(), getBroadcastID(), getModuleID());
                    mArrayListFileInfo.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getModuleID() {
        return value("ModuleID", "");
    }

    public void setModuleID(String moduleID) {
        set("ModuleID", moduleID);
    }

    public String getBroadcastID() {
        return value("BroadcastID", "");
    }

    public void setBroadcastID(String broadcastID) {
        set("BroadcastID", broadcastID);
    }

    public String getGroupType() {
        return value("GroupType", "");
    }

    public String getGroupID() {
        return value("GroupID", "");
    }

    public String getTagID() {
        return value("TagID", "");
    }

    public String getTitle() {
        return value("Title", "");
    }

    public void setTitle(String title) {
        set("Title", title);
    }

    public String getDescription() {
        return value("Description", "");
    }

    public void setDescription(String description) {
        set("Description", description);
    }

    public String getBy() {
        return value("By", "");
    }

    public String getSentDate() {
        return value("SentDate", "");
    }

    public String getSentTime() {
        return value("SentTime", "");
    }

    public String getType() {
        return value("Type", "");
    }

    public String getViewCount() {
        return value("ViewCount", "0");
    }

    public String getLikeCount() {
        return value("LikeCount", "0");
    }

    public String getShareCount() {
        return value("ShareCount", "0");
    }

    public boolean getIsRead() {
        return isTrue(value("IsRead", "false"));
    }

    public void setIsRead(boolean isRead) {
        set("IsRead", String.valueOf(isRead));
    }

    public boolean getIsLike() {
        return isTrue(value("IsLike", "false"));
    }

    public boolean getIsSharingEnabled() {
        return isTrue(value("IsSharingEnabled", "false"));
    }

    public String getIsDownloadable() {
        return value("IsDownloadable", "");
    }

    public String getIsExpiryDateSet() {
        return value("IsExpiryDateSet", "");
    }

    public String getExpiryDate() {
        return value("ExpiryDate", "");
    }

    public String getExpiryTime() {
        return value("ExpiryTime", "");
    }

    public String getShowExpiry() {
        return value("ShowExpiry", "");
    }

    public String getLinkedBroadcast() {
        return value("LinkedBroadcast", "");
    }

    public String getUnixTimestamp() {
        return value("UnixTimestamp", "");
    }

    public String getContentExpiry() {
        return value("ContentExpiry", "");
    }

    public String getContestDate() {
        return value("ContestDate", "");
    }

    public String getUpdatedOn() {
        return value("UpdatedOn", "");
    }

    public String getSentOn() {
        return value("SentOn", "");
    }

    public String getLink() {
        return value("Link", "");
    }

    public String getIsTargettedNotification() {
        return value("IsTargettedNotification", "");
    }

    public boolean getHideStatsView() {
        return isTrue(value("HideStatsView", "false"));
    }

    public String getPriority() {
        return value("Priority", "");
    }

    public boolean getIsArchived() {
        return isTrue(value("IsArchived", "false"));
    }

    public String getArchiveDate() {
        return value("ArchiveDate", "");
    }

    public String getArchiveTagID() {
        return value("ArchiveTagID", "");
    }

    public ArrayList<FileInfo> getmArrayListFileInfo() {
        return mArrayListFileInfo;
    }
}
