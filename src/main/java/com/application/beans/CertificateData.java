package com.application.beans;

import com.google.gson.JsonObject;

import unnamed.AppUtils2;

/**
 * One certificate of the user as certificates/{user}/{year}/{month} lists it; the PDF is kept at
 * FilePath, in the download folder for PDFs, under the file name of its link.
 */
public class CertificateData {

    private String BroadcastID = "";
    private String Title = "";
    private String IssuedDate = "";
    private String FileURL = "";
    private String FileSize = "";
    private String FilePath = "";

    public void dataSetter(JsonObject jObject) {
        try {
            BroadcastID = read(jObject, "BroadcastID", BroadcastID);
            Title = read(jObject, "Title", Title);
            IssuedDate = read(jObject, "IssuedDate", IssuedDate);
            FileURL = read(jObject, "FileURL", FileURL);
            FileSize = read(jObject, "FileSize", FileSize);
            if (!FileURL.isEmpty())
                FilePath = AppUtils2.buildDownloadPath(4, false, AppUtils2.getFileNameFromPath(FileURL));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String read(JsonObject jObject, String key, String fallback) {
        return jObject.has(key) && !jObject.get(key).isJsonNull() ? jObject.get(key).getAsString() : fallback;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getTitle() {
        return Title;
    }

    public String getIssuedDate() {
        return IssuedDate;
    }

    public String getFileURL() {
        return FileURL;
    }

    public String getFileSize() {
        return FileSize;
    }

    public String getFilePath() {
        return FilePath;
    }
}
