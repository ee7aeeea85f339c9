/*
 * Maps a post's JSON, held in the inherited data object, to and from the broadcast table and a
 * Parcel. The table's columns copy chosen keys of that JSON, and the _json column stores all of
 * it. Reading a row applies the stored _json through dataSetter, then the row's non-null columns
 * through a second dataSetter call, then loads the post's files from the file table. For quizzes
 * and assessments, dataSetter also builds the section and question lists, and the Parcel carries
 * those lists alongside the JSON.
 */
package com.application.beans;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.BroadcastContract;
import unnamed.FileInfoContract;

/**
 * A post of any module (announcement, course, quiz, event, to-do...), one row of the broadcast
 * table: the post's JSON in _json, and the values the screens change in their own columns.
 */
public class Universal extends BaseBroadcast implements Parcelable {

    private static final String TAG = Universal.class.getSimpleName();

    /** Broadcast table columns and the post's JSON keys they hold. */
    public static final String[][] COLUMN_KEYS = {
            {"_moduleid", "ModuleID"}, {"_broadcastid", "BroadcastID"}, {"_type", "Type"}, {"_title", "Title"},
            {"_description", "Description"}, {"_by", "By"}, {"_tagid", "TagID"}, {"_groupid", "GroupID"},
            {"_grouptype", "GroupType"}, {"_sentdate", "SentDate"}, {"_senttime", "SentTime"}, {"_senton", "SentOn"},
            {"_unixtimestamp", "UnixTimestamp"}, {"_updatedon", "UpdatedOn"}, {"_link", "Link"},
            {"_linkedbroadcast", "LinkedBroadcast"}, {"_priority", "Priority"}, {"_expirydate", "ExpiryDate"},
            {"_expirytime", "ExpiryTime"}, {"_isexpirydateset", "IsExpiryDateSet"}, {"_showexpiry", "ShowExpiry"},
            {"_contentexpiry", "ContentExpiry"}, {"_contentaccess", "ContentAccess"}, {"_contenttext", "ContentText"},
            {"_contestdate", "ContestDate"}, {"_archivedate", "ArchiveDate"}, {"_archivetagid", "ArchiveTagID"},
            {"_isarchived", "IsArchived"}, {"_isapproved", "IsApproved"}, {"_isdownloadable", "IsDownloadable"},
            {"_issharingenabled", "IsSharingEnabled"}, {"_istargettednotification", "IsTargettedNotification"},
            {"_hidestatsview", "HideStatsView"}, {"_isread", "IsRead"}, {"_islike", "IsLike"}, {"_likecount", "LikeCount"},
            {"_viewcount", "ViewCount"}, {"_sharecount", "ShareCount"}, {"_attemptcount", "AttemptCount"},
            {"_pointsscored", "PointsScored"}, {"_timeprogress", "TimeProgress"},
            {"_isviewedcertificatedialog", "IsViewedCertificateDialog"}, {"_questiontype", "QuestionType"},
            {"_isgoing", "IsGoing"}, {"_totalgoing", "TotalGoing"}, {"_totalinvited", "TotalInvited"},
            {"_calendarid", "CalendarID"}, {"_iscancelled", "IsCancelled"}};

    /**
     * These lists start empty rather than null, so the getters and getQuestionsCount work for
     * posts with no Courses or Questions array. dataSetter replaces a list only when its key holds
     * an array, so a later call without that key keeps the current list.
     */
    private ArrayList<CourseList> mArrayListCourses = new ArrayList<>();
    private ArrayList<QuizQuestion> mArrayListQuestions = new ArrayList<>();

    public Universal() {
    }

    /** Also builds the sections (Courses) and questions of a quiz or assessment. */
    @Override
    public void dataSetter(JsonObject object) {
        super.dataSetter(object);
        // One try covers both arrays. An element that is not an object throws, and the exception
        // is logged. The list keeps the entries built before that element, and the questions are
        // skipped when the failure was among the courses.
        try {
            if (object.has("Courses") && object.get("Courses").isJsonArray()) {
                // A new list is made instead of clearing the old one, so a list already returned
                // by getmArrayListCourses is not changed.
                mArrayListCourses = new ArrayList<>();
                JsonArray courses = object.getAsJsonArray("Courses");
                for (int i = 0; i < courses.size(); i++) {
                    mArrayListCourses.add(new CourseList(courses.get(i).getAsJsonObject()));
                }
            }
            if (object.has("Questions") && object.get("Questions").isJsonArray()) {
                mArrayListQuestions = new ArrayList<>();
                JsonArray questions = object.getAsJsonArray("Questions");
                for (int i = 0; i < questions.size(); i++) {
                    mArrayListQuestions.add(new QuizQuestion(questions.get(i).getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * One Universal per row: the stored JSON first, then the row's own columns, which hold what
     * the screens changed since (read, like, attempts, going...). The files come from the file
     * table when it has them, so the read marks of the files are kept.
     */
    public static ArrayList<Universal> retrieveFromDatabase(Cursor cursor) {
        ArrayList<Universal> list = new ArrayList<>();
        try {
            // A null or empty cursor gives an empty list, never null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Universal universal = new Universal();
                    int jsonIndex = cursor.getColumnIndex("_json");
                    // When _json is missing or empty, the bean is built only from the columns
                    // below.
                    if (jsonIndex >= 0 && !TextUtils.isEmpty(cursor.getString(jsonIndex))) {
                        universal.dataSetter(JsonParser.parseString(cursor.getString(jsonIndex)).getAsJsonObject());
                    }
                    // Only non-null columns are copied, each as a string under its JSON key. For
                    // example, a row with _isread "1" and a NULL _likecount adds IsRead "1" and no
                    // LikeCount.
                    JsonObject columns = new JsonObject();
                    for (String[] columnKey : COLUMN_KEYS) {
                        int index = cursor.getColumnIndex(columnKey[0]);
                        if (index >= 0 && !cursor.isNull(index)) {
                            columns.addProperty(columnKey[1], cursor.getString(index));
                        }
                    }
                    // This object has no Courses or Questions key, so the lists built from _json
                    // above are kept.
                    universal.dataSetter(columns);

                    // One query runs per row, using the ids that were just set, and results are
                    // ordered by _id.
                    Cursor files = ApplicationLoader.getAppContext().getContentResolver().query(FileInfoContract.CONTENT_URI, null,
                            "_broadcastid=? AND _moduleid=?", new String[]{universal.getBroadcastID(), universal.getModuleID()}, "_id ASC");
                    if (files != null) {
                        // With no file rows, mArrayListFileInfo is left as dataSetter set it.
                        if (files.getCount() > 0) {
                            universal.mArrayListFileInfo = FileInfo.retrieveFromDatabase(files);
                        }
                        // Only the file cursor is closed here. The cursor passed in stays open and
                        // is left for the caller to close.
                        files.close();
                    }
                    list.add(universal);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception on any row ends the loop. The list returned holds only the rows
            // completed before it, without the failing one.
            AppLogger.logException(TAG, e);
        }
        return list;
    }

    /** The broadcast table row of this post: the keys it has, and the whole JSON in _json. */
    public ContentValues insertIntoDatabase() {
        ContentValues values = new ContentValues();
        for (String[] columnKey : COLUMN_KEYS) {
            // Keys that are absent or hold JSON null are left out, so these values do not write
            // those columns.
            if (data.has(columnKey[1]) && !data.get(columnKey[1]).isJsonNull()) {
                // The device's calendar entry is not the server's to clear.
                if (columnKey[0].equals("_calendarid") && TextUtils.isEmpty(value(columnKey[1], ""))) {
                    continue;
                }
                values.put(columnKey[0], value(columnKey[1], ""));
            }
        }
        // The whole JSON is stored too, so keys without a column of their own survive a round trip
        // through retrieveFromDatabase.
        values.put("_json", data.toString());
        return values;
    }

    /** The row of this post in the broadcast table, or null when it is not stored. */
    public static Universal find(String moduleId, String broadcastId) {
        Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(BroadcastContract.CONTENT_URI, null,
                "_moduleid=? AND _broadcastid=?", new String[]{moduleId, broadcastId}, null);
        // retrieveFromDatabase does not close the cursor, so it is closed here. When several rows
        // match, the first one is returned.
        ArrayList<Universal> list = retrieveFromDatabase(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list.size() > 0 ? list.get(0) : null;
    }

    public String getAttemptCount() {
        return value("AttemptCount", "0");
    }

    public void setAttemptCount(String attemptCount) {
        set("AttemptCount", attemptCount);
    }

    public String getAttemptLimit() {
        return value("AttemptLimit", "0");
    }

    public String getPointsScored() {
        return value("PointsScored", "0");
    }

    public void setPointsScored(String pointsScored) {
        set("PointsScored", pointsScored);
    }

    public String getPoints() {
        return value("Points", "0");
    }

    public String getPassingPoints() {
        return value("PassingPoints", "0");
    }

    public String getTimeLimit() {
        return value("TimeLimit", "0");
    }

    public String getQuestionsCount() {
        // The fallback is the size of the parsed question list. For example, 12 built questions
        // and no QuestionsCount key give "12".
        return value("QuestionsCount", String.valueOf(mArrayListQuestions.size()));
    }

    public String getCertificatePassingPercentage() {
        return value("CertificatePassingPercentage", "-1");
    }

    public boolean getIsViewedCertificateDialog() {
        return isTrue(value("IsViewedCertificateDialog", "0"));
    }

    public void setIsViewedCertificateDialog(String isViewedCertificateDialog) {
        set("IsViewedCertificateDialog", isViewedCertificateDialog);
    }

    public boolean getShowSectionDropDown() {
        return isTrue(value("ShowSectionDropDown", "false"));
    }

    public String getFeedbacksCount() {
        return value("FeedbacksCount", "0");
    }

    public String getStartDate() {
        return value("StartDate", "");
    }

    public String getStartTime() {
        return value("StartTime", "");
    }

    public String getEndDate() {
        return value("EndDate", "");
    }

    public String getEndTime() {
        return value("EndTime", "");
    }

    public String getVenue() {
        return value("Venue", "");
    }

    public String getCalendarID() {
        return value("CalendarID", "");
    }

    public String getIsGoing() {
        return value("IsGoing", "false");
    }

    public String getTotalGoing() {
        return value("TotalGoing", "0");
    }

    public String getTotalInvited() {
        return value("TotalInvited", "0");
    }

    public boolean getIsCancelled() {
        return isTrue(value("IsCancelled", "false"));
    }

    public String getActionURL() {
        return value("ActionURL", "");
    }

    public String getTrainerName() {
        return value("TrainerName", "");
    }

    public String getDeadline() {
        return value("Deadline", "");
    }

    /** The attachments of a to-do, as a JSON array text. */
    public String getAttachments() {
        return value("Attachments", "");
    }

    public String getApproverRemark() {
        return value("ApproverRemark", "");
    }

    public String getReporteeRemark() {
        return value("ReporteeRemark", "");
    }

    public String getIsApproved() {
        return value("IsApproved", "0");
    }

    public ArrayList<CourseList> getmArrayListCourses() {
        return mArrayListCourses;
    }

    public ArrayList<QuizQuestion> getmArrayListQuestions() {
        return mArrayListQuestions;
    }

    public Universal(Parcel in) {
        // Reads must follow the order of writeToParcel: JSON, files, courses, questions.
        // dataSetter builds courses and questions from the JSON first, and the lists read next
        // replace them, so the parceled beans are the ones kept.
        dataSetter(JsonParser.parseString(in.readString()).getAsJsonObject());
        mArrayListFileInfo = in.createTypedArrayList(FileInfo.CREATOR);
        mArrayListCourses = in.createTypedArrayList(CourseList.CREATOR);
        mArrayListQuestions = in.createTypedArrayList(QuizQuestion.CREATOR);
    }

    public static final Creator<Universal> CREATOR = new Creator<Universal>() {
        @Override
        public Universal createFromParcel(Parcel in) {
            return new Universal(in);
        }

        @Override
        public Universal[] newArray(int size) {
            return new Universal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor.
        parcel.writeString(data.toString());
        parcel.writeTypedList(mArrayListFileInfo);
        // The answers given so far live in the question beans, so they travel with the post.
        parcel.writeTypedList(mArrayListCourses);
        parcel.writeTypedList(mArrayListQuestions);
    }
}
