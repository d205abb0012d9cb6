/*
 * Holds one question entry: its id, title, a boolean status and a float score. The four-argument
 * constructor sets all of them together, and plain getters and setters read or change them.
 * Serializable lets the whole entry be written as one object.
 */
package com.ralsanor.Element;

import java.io.Serializable;

public class ElementQuestionList implements Serializable {

    int question_id ;
    String question_title;
    boolean status ;
    float result_score ;

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_title() {
        return question_title;
    }

    public void setQuestion_title(String question_title) {
        this.question_title = question_title;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public float getResult_score() {
        return result_score;
    }

    public void setResult_score(float result_score) {
        this.result_score = result_score;
    }

    public ElementQuestionList(int question_id, String question_title, boolean status, float result_score) {
        this.question_id = question_id;
        this.question_title = question_title;
        this.status = status;
        this.result_score = result_score;
    }
}
