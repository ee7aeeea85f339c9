package com.application.beans;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import unnamed.BroadcastContract;
import unnamed.FileInfoContract;
import unnamed.UniversalContentFetcher;
import com.google.gson.JsonObject;

/**
 * Product library content item. It maps Content* JSON keys onto the base broadcast fields and
 * stores them in the broadcast table.
 */
public class ProductLibrary extends BaseBroadcast {

    private String ContentID = "";
    private String ContentTitle = "";
    private String ContentDescription = "";
    private String ContentText = "";
    private String ContentAccess = "";
    private String ApprovalStatus = "";


    private static final String TAG = ProductLibrary.class.getSimpleName();

    @Override
    public void dataSetter(JsonObject object) {
        // An exception on any key skips every later key, leaving those fields at their previous
        // values.
        try {

            if (object.has("ContentID")
                    && !object.get("ContentID").isJsonNull()) {
                ContentID = object.get("ContentID").getAsString();
                // ContentID is also used as the broadcast ID, and it is set before the base parse
                // runs.
                setBroadcastID(ContentID);
            }
            // The title and description below are applied after the base parse, so ContentTitle
            // and ContentDescription replace whatever it set.
            super.dataSetter(object);

            if (object.has("ContentTitle")
                    && !object.get("ContentTitle").isJsonNull()) {
                ContentTitle = object.get("ContentTitle").getAsString();
                setTitle(ContentTitle);
            }

            if (object.has("ContentDescription")
                    && !object.get("ContentDescription").isJsonNull()) {
                ContentDescription = object.get("ContentDescription").getAsString();
                setDescription(ContentDescription);
            }

            if (object.has("ContentText")
                    && !object.get("ContentText").isJsonNull()) {
                ContentText = object.get("ContentText").getAsString();
            }

            if (object.has("ContentAccess")
                    && !object.get("ContentAccess").isJsonNull()) {
                ContentAccess = object.get("ContentAccess").getAsString();
            }

            if (object.has("ApprovalStatus")
                    && !object.get("ApprovalStatus").isJsonNull()) {
                ApprovalStatus = object.get("ApprovalStatus").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getApprovalStatus() {
        return ApprovalStatus;
    }

    public String getContentAccess() {
        return ContentAccess;
    }

    public String getContentText() {
        return ContentText;
    }

    public void setApprovalStatus(String approvalStatus) {
        ApprovalStatus = approvalStatus;
    }

    public void setContentAccess(String contentAccess) {
        ContentAccess = contentAccess;
    }

    public void setContentText(String contentText) {
        ContentText = contentText;
    }

    /**
     * Keys are broadcast table column names. The approval status is stored in the "_isapproved"
     * column. If a getter throws, the values collected so far are still returned.
     */
    public ContentValues insertIntoDatabase() {
        ContentValues values = new ContentValues();
        try {
            values.put("_moduleid", getModuleID());
            values.put("_broadcastid", getBroadcastID());
            values.put("_grouptype", getGroupType());
            values.put("_groupid", getGroupID());
            values.put("_tagid", getTagID());
            values.put("_title", getTitle());
            values.put("_description", getDescription());
            values.put("_by", getBy());
            values.put("_sentdate", getSentDate());
            values.put("_senttime", getSentTime());
            values.put("_type", getType());
            values.put("_viewcount", getViewCount());
            values.put("_likecount", getLikeCount());
            values.put("_sharecount", getShareCount());
            values.put("_isread", getIsRead());
            values.put("_islike", getIsLike());
            values.put("_issharingenabled", getIsSharingEnabled());
            values.put("_isdownloadable", getIsDownloadable());
            values.put("_isexpirydateset", getIsExpiryDateSet());
            values.put("_expirydate", getExpiryDate());
            values.put("_expirytime", getExpiryTime());
            values.put("_showexpiry", getShowExpiry());
            values.put("_linkedbroadcast", getLinkedBroadcast());
            values.put("_unixtimestamp", getUnixTimestamp());
            values.put("_contentexpiry", getContentExpiry());
            values.put("_contestdate", getContestDate());
            values.put("_updatedon", getUpdatedOn());
            values.put("_senton", getSentOn());
            values.put("_link", getLink());
            values.put("_istargettednotification", getIsTargettedNotification());
            values.put("_hidestatsview", getHideStatsView());
            values.put("_priority", getPriority());
            values.put("_isapproved", getApprovalStatus());
            values.put("_contentaccess", getContentAccess());
            values.put("_contenttext", getContentText());
            values.put("_isarchived", getIsArchived());
            values.put("_archivedate", getArchiveDate());
            values.put("_archivetagid", getArchiveTagID());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * The broadcast row is written first. Then each attached file info is written to its own
     * table, one insertOrUpdate call per file.
     */
    public void saveValuesIntoDatabase(ContentResolver resolver) {

        ContentValues values = insertIntoDatabase();

        UniversalContentFetcher.getInstance().insertOrUpdate(ApplicationLoader.getAppContext(),
                resolver,
                BroadcastContract.CONTENT_URI,
                values,
                false,
                "",
                null);

        ArrayList<FileInfo> info = getmArrayListFileInfo();

        for (int i = 0; i < info.size(); i++) {
            ContentValues values1 = info.get(i).insertIntoDatabase();
            UniversalContentFetcher.getInstance().insertOrUpdate(ApplicationLoader.getAppContext(),
                    resolver,
                    FileInfoContract.CONTENT_URI,
                    values1,
                    false,
                    "",
                    null);
        }
    }
}
