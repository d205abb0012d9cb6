/*
 * Holds one quiz entry of a chapter: chapter and exercise ids and titles, a boolean status, a
 * float score, the question list kept as a single String, and an int type. The constructor fills
 * those eight values. isSolutionVideo and order are not constructor arguments; they start at false
 * and 1 until their setters change them. Each accessor just reads or writes its field, and
 * Serializable lets the entry travel as one object.
 */
package com.ralsanor.Element;

import java.io.Serializable;

public class ElementQuizList implements Serializable {

    int chapter_id ;
    String chapter_title ;
    int exercise_id ;
    String exercise_title ;
    boolean status ;
    float result_score ;
    /**
     * This is kept as raw text; nothing here parses it into separate questions.
     */
    String question_list ;
    int type ;
    /**
     * This boxed Boolean is false by default, but setSolutionVideo accepts null, so unboxing the
     * result of getSolutionVideo can throw.
     */
    Boolean isSolutionVideo = false ;
    /**
     * Starts at 1 rather than 0 for every new instance, and only setOrder changes it.
     */
    int order = 1 ;

    public ElementQuizList(int chapter_id, String chapter_title, int exercise_id, String exercise_title, boolean status, float result_score, String question_list, int type) {
        this.chapter_id = chapter_id;
        this.chapter_title = chapter_title;
        this.exercise_id = exercise_id;
        this.exercise_title = exercise_title;
        this.status = status;
        this.result_score = result_score;
        this.question_list = question_list;
        this.type = type;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapter_title() {
        return chapter_title;
    }

    public void setChapter_title(String chapter_title) {
        this.chapter_title = chapter_title;
    }

    public int getExercise_id() {
        return exercise_id;
    }

    public void setExercise_id(int exercise_id) {
        this.exercise_id = exercise_id;
    }

    public String getExercise_title() {
        return exercise_title;
    }

    public void setExercise_title(String exercise_title) {
        this.exercise_title = exercise_title;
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

    public String getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(String question_list) {
        this.question_list = question_list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Boolean getSolutionVideo() {
        return isSolutionVideo;
    }

    public void setSolutionVideo(Boolean solutionVideo) {
        isSolutionVideo = solutionVideo;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
