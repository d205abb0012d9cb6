/*
 * Records one answered exam question: the question text, the correct answer and the user's answer,
 * each answer kept as both an index and a string, plus the question and test ids. It is Parcelable
 * only, not Serializable. writeToParcel and the Parcel constructor handle the seven fields in the
 * same order, and CREATOR rebuilds single answers or arrays from a Parcel. Nothing here checks
 * that an index matches its text or compares the user's answer with the correct one; callers do
 * that.
 */
package com.ralsanor.Element;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamAnswer implements Parcelable {
    int correctAnswerIndex;
    String correctAnswer;
    String question;
    int userAnswerIndex;
    String userAnswer;
    int questionId;
    int testId;

    public ExamAnswer(int correctAnswerIndex, String correctAnswer, String question, int userAnswerIndex, String userAnswer, int questionId, int testId) {
        this.correctAnswerIndex = correctAnswerIndex;
        this.correctAnswer = correctAnswer;
        this.question = question;
        this.userAnswerIndex = userAnswerIndex;
        this.userAnswer = userAnswer;
        this.questionId = questionId;
        this.testId = testId;
    }

    public int getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    public void setCorrectAnswerIndex(int correctAnswerIndex) {
        this.correctAnswerIndex = correctAnswerIndex;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getUserAnswerIndex() {
        return userAnswerIndex;
    }

    public void setUserAnswerIndex(int userAnswerIndex) {
        this.userAnswerIndex = userAnswerIndex;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the layout: int, String, String, int, String, int, int. The
        // Parcel constructor reads the same sequence, so any change must be made in both places or
        // later fields are read from the wrong position.
        dest.writeInt(this.correctAnswerIndex);
        dest.writeString(this.correctAnswer);
        dest.writeString(this.question);
        dest.writeInt(this.userAnswerIndex);
        dest.writeString(this.userAnswer);
        dest.writeInt(this.questionId);
        dest.writeInt(this.testId);
    }

    /**
     * Mirrors writeToParcel field for field. The constructor is protected, so code outside the
     * package gets instances from a Parcel through CREATOR.
     */
    protected ExamAnswer(Parcel in) {
        this.correctAnswerIndex = in.readInt();
        this.correctAnswer = in.readString();
        this.question = in.readString();
        this.userAnswerIndex = in.readInt();
        this.userAnswer = in.readString();
        this.questionId = in.readInt();
        this.testId = in.readInt();
    }

    public static final Creator<ExamAnswer> CREATOR = new Creator<ExamAnswer>() {
        @Override
        public ExamAnswer createFromParcel(Parcel source) {
            return new ExamAnswer(source);
        }

        @Override
        public ExamAnswer[] newArray(int size) {
            return new ExamAnswer[size];
        }
    };
}
