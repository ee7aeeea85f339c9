package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One question of a quiz, an assessment or a feedback, with the answer the user gave. Answers
 * holds the options as the server sends them (a JSON array of {AnswerID, AnswerText}) in text
 * form; the user's answer is kept as the chosen ids (comma-joined for a checkbox) and the value.
 */
public class QuizQuestion implements Parcelable {

    private String QuestionID = "";
    private String BroadcastID = "";
    private String ModuleID = "";
    private String QuestionType = "";
    private String Element = "";
    private String Title = "";
    private String Points = "0";
    private String IsOptional = "false";
    private String TagID = "";
    private String TagName = "";
    private String Answers = "";
    private String CorrectAnswerIds = "";
    private String CorrectAnswers = "";
    private String CorrectAnswerPosition = "";
    private String AttemptCount = "0";
    private String UserAnswerId = "";
    private String UserAnswerValue = "";

    public QuizQuestion() {
    }

    public QuizQuestion(JsonObject jsonObject) {
        dataSetter(jsonObject);
    }

    /** Reads the keys the server sends; a missing or null key keeps its default. */
    public void dataSetter(JsonObject jObject) {
        try {
            QuestionID = read(jObject, "QuestionID", QuestionID);
            BroadcastID = read(jObject, "BroadcastID", BroadcastID);
            ModuleID = read(jObject, "ModuleID", ModuleID);
            QuestionType = read(jObject, "QuestionType", QuestionType);
            Element = read(jObject, "Element", Element);
            Title = read(jObject, "Title", Title);
            Points = read(jObject, "Points", Points);
            IsOptional = read(jObject, "IsOptional", IsOptional);
            TagID = read(jObject, "TagID", TagID);
            TagName = read(jObject, "TagName", TagName);
            Answers = read(jObject, "Answers", Answers);
            CorrectAnswerIds = read(jObject, "CorrectAnswerIds", CorrectAnswerIds);
            CorrectAnswers = read(jObject, "CorrectAnswers", CorrectAnswers);
            CorrectAnswerPosition = read(jObject, "CorrectAnswerPosition", CorrectAnswerPosition);
            AttemptCount = read(jObject, "AttemptCount", AttemptCount);
            UserAnswerId = read(jObject, "UserAnswerId", UserAnswerId);
            UserAnswerValue = read(jObject, "UserAnswerValue", UserAnswerValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A string value as it is, an array or object as its JSON text. */
    private static String read(JsonObject jObject, String key, String fallback) {
        if (!jObject.has(key) || jObject.get(key).isJsonNull()) {
            return fallback;
        }
        JsonElement value = jObject.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The same keys as dataSetter reads, so a question can be stored and read back. */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("QuestionID", QuestionID);
        o.addProperty("BroadcastID", BroadcastID);
        o.addProperty("ModuleID", ModuleID);
        o.addProperty("QuestionType", QuestionType);
        o.addProperty("Element", Element);
        o.addProperty("Title", Title);
        o.addProperty("Points", Points);
        o.addProperty("IsOptional", IsOptional);
        o.addProperty("TagID", TagID);
        o.addProperty("TagName", TagName);
        o.addProperty("Answers", Answers);
        o.addProperty("CorrectAnswerIds", CorrectAnswerIds);
        o.addProperty("CorrectAnswers", CorrectAnswers);
        o.addProperty("CorrectAnswerPosition", CorrectAnswerPosition);
        o.addProperty("AttemptCount", AttemptCount);
        o.addProperty("UserAnswerId", UserAnswerId);
        o.addProperty("UserAnswerValue", UserAnswerValue);
        return o;
    }

    protected QuizQuestion(Parcel in) {
        QuestionID = in.readString();
        BroadcastID = in.readString();
        ModuleID = in.readString();
        QuestionType = in.readString();
        Element = in.readString();
        Title = in.readString();
        Points = in.readString();
        IsOptional = in.readString();
        TagID = in.readString();
        TagName = in.readString();
        Answers = in.readString();
        CorrectAnswerIds = in.readString();
        CorrectAnswers = in.readString();
        CorrectAnswerPosition = in.readString();
        AttemptCount = in.readString();
        UserAnswerId = in.readString();
        UserAnswerValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(QuestionID);
        dest.writeString(BroadcastID);
        dest.writeString(ModuleID);
        dest.writeString(QuestionType);
        dest.writeString(Element);
        dest.writeString(Title);
        dest.writeString(Points);
        dest.writeString(IsOptional);
        dest.writeString(TagID);
        dest.writeString(TagName);
        dest.writeString(Answers);
        dest.writeString(CorrectAnswerIds);
        dest.writeString(CorrectAnswers);
        dest.writeString(CorrectAnswerPosition);
        dest.writeString(AttemptCount);
        dest.writeString(UserAnswerId);
        dest.writeString(UserAnswerValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuizQuestion> CREATOR = new Creator<QuizQuestion>() {
        @Override
        public QuizQuestion createFromParcel(Parcel in) {
            return new QuizQuestion(in);
        }

        @Override
        public QuizQuestion[] newArray(int size) {
            return new QuizQuestion[size];
        }
    };

    public String getQuestionID() {
        return QuestionID;
    }

    public String getBroadcastID() {
        return BroadcastID;
    }

    public String getQuestionType() {
        return QuestionType;
    }

    public String getElement() {
        return Element;
    }

    public String getTitle() {
        return Title;
    }

    public String getPoints() {
        return Points;
    }

    public boolean getIsOptional() {
        return "true".equalsIgnoreCase(IsOptional) || "1".equals(IsOptional);
    }

    public String getTagID() {
        return TagID;
    }

    public String getTagName() {
        return TagName;
    }

    public String getAnswers() {
        return Answers;
    }

    public String getCorrectAnswerIds() {
        return CorrectAnswerIds;
    }

    public String getCorrectAnswers() {
        return CorrectAnswers;
    }

    public String getCorrectAnswerPosition() {
        return CorrectAnswerPosition;
    }

    public String getAttemptCount() {
        return AttemptCount;
    }

    public String getUserAnswerId() {
        return UserAnswerId;
    }

    public void setUserAnswerId(String userAnswerId) {
        UserAnswerId = userAnswerId;
    }

    public String getUserAnswerValue() {
        return UserAnswerValue;
    }

    public void setUserAnswerValue(String userAnswerValue) {
        UserAnswerValue = userAnswerValue;
    }
}
