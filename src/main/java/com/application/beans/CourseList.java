package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * One course of an assessment post ("Courses" in the server's JSON): its id and its questions.
 */
public class CourseList implements Parcelable {

    private String AssessmentID = "";
    private String QuestionsCount = "0";
    private ArrayList<QuizQuestion> mArrayListQuestions = new ArrayList<>();

    public CourseList() {
    }

    public CourseList(JsonObject jsonObject) {
        dataSetter(jsonObject);
    }

    /**
     * Reads AssessmentID and Questions. Without a "QuestionsCount" key the count is the number of
     * questions read.
     */
    public void dataSetter(JsonObject jObject) {
        try {
            if (jObject.has("AssessmentID") && !jObject.get("AssessmentID").isJsonNull())
                AssessmentID = jObject.get("AssessmentID").getAsString();

            mArrayListQuestions = new ArrayList<>();
            if (jObject.has("Questions") && jObject.get("Questions").isJsonArray()) {
                JsonArray questions = jObject.getAsJsonArray("Questions");
                for (int i = 0; i < questions.size(); i++) {
                    mArrayListQuestions.add(new QuizQuestion(questions.get(i).getAsJsonObject()));
                }
            }

            if (jObject.has("QuestionsCount") && !jObject.get("QuestionsCount").isJsonNull())
                QuestionsCount = jObject.get("QuestionsCount").getAsString();
            else
                QuestionsCount = String.valueOf(mArrayListQuestions.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected CourseList(Parcel in) {
        AssessmentID = in.readString();
        QuestionsCount = in.readString();
        mArrayListQuestions = in.createTypedArrayList(QuizQuestion.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AssessmentID);
        dest.writeString(QuestionsCount);
        dest.writeTypedList(mArrayListQuestions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
        @Override
        public CourseList createFromParcel(Parcel in) {
            return new CourseList(in);
        }

        @Override
        public CourseList[] newArray(int size) {
            return new CourseList[size];
        }
    };

    public String getQuestionsCount() {
        return QuestionsCount;
    }

    public ArrayList<QuizQuestion> getmArrayListQuestions() {
        return mArrayListQuestions;
    }
}
