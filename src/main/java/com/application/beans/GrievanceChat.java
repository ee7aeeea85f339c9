package com.application.beans;

import android.database.Cursor;

/**
 * One message of a grievance chat, as stored in GrievanceChatTable: a text, or a file (image,
 * video, audio, pdf, doc, xls, ppt) whose link is the content and whose local copy is file_path.
 */
public class GrievanceChat {

    private String adminId;
    private String contentType;
    private String content;
    private String timestamp;
    private String filePath;
    private String fileSize;

    /** The message at the cursor's current row. */
    public static GrievanceChat fromCursor(Cursor cursor) {
        GrievanceChat chat = new GrievanceChat();
        chat.adminId = read(cursor, "admin_id");
        chat.contentType = read(cursor, "chat_content_type");
        chat.content = read(cursor, "chat_content");
        chat.timestamp = read(cursor, "chat_timestamp");
        chat.filePath = read(cursor, "file_path");
        chat.fileSize = read(cursor, "file_size");
        return chat;
    }

    private static String read(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    /** "0" or empty when the employee wrote the message, else the id of the admin who replied. */
    public String getAdminId() {
        return adminId;
    }

    /** The server's TypeID: 0 text, 1 image, 2 video, 3 audio, 4 pdf, 5 doc, 6 xls, 7 ppt. */
    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }
}
