/*
 * Carries one wrongly answered quiz question to the score screen, and across Android components as
 * a Parcelable. All five values are strings. The Parcel constructor reads them back in the same
 * order that writeToParcel writes them, and the framework uses CREATOR to rebuild single beans and
 * arrays of them.
 */
package com.application.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One incorrectly answered question shown on the score screen: its number in the quiz, its id,
 * its title and the correct answer (text and option positions).
 */
public class QuizScorePagerInfo implements Parcelable {

    /**
     * Every field starts as an empty string, so a bean that was never filled returns "" from its
     * getters until a setter or the Parcel sets the value.
     */
    private String mQuestionNo = "";
    private String mQuestionId = "";
    private String mQuestionTitle = "";
    private String mCorrectAnswer = "";
    private String mCorrectAnswerPosition = "";

    public QuizScorePagerInfo() {
    }

    /**
     * The reads must match writeToParcel one for one. Adding or moving a field in only one of the
     * two methods shifts every later string into the wrong field.
     */
    protected QuizScorePagerInfo(Parcel in) {
        mQuestionNo = in.readString();
        mQuestionId = in.readString();
        mQuestionTitle = in.readString();
        mCorrectAnswer = in.readString();
        mCorrectAnswerPosition = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor.
        dest.writeString(mQuestionNo);
        dest.writeString(mQuestionId);
        dest.writeString(mQuestionTitle);
        dest.writeString(mCorrectAnswer);
        dest.writeString(mCorrectAnswerPosition);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<QuizScorePagerInfo> CREATOR = new Creator<QuizScorePagerInfo>() {
        @Override
        public QuizScorePagerInfo createFromParcel(Parcel in) {
            return new QuizScorePagerInfo(in);
        }

        @Override
        public QuizScorePagerInfo[] newArray(int size) {
            return new QuizScorePagerInfo[size];
        }
    };

    public String getmQuestionNo() {
        return mQuestionNo;
    }

    public void setmQuestionNo(String mQuestionNo) {
        this.mQuestionNo = mQuestionNo;
    }

    public void setmQuestionId(String mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    public String getmQuestionTitle() {
        return mQuestionTitle;
    }

    public void setmQuestionTitle(String mQuestionTitle) {
        this.mQuestionTitle = mQuestionTitle;
    }

    public String getmCorrectAnswer() {
        return mCorrectAnswer;
    }

    public void setmCorrectAnswer(String mCorrectAnswer) {
        this.mCorrectAnswer = mCorrectAnswer;
    }

    public void setmCorrectAnswerPosition(String mCorrectAnswerPosition) {
        this.mCorrectAnswerPosition = mCorrectAnswerPosition;
    }
}
