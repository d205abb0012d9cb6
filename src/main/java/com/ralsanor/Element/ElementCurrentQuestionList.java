/*
 * One quiz question with its type, text, image, ten answer slots and the right answer, all fixed
 * by the constructor and read through getters. Being Serializable, with only int and String
 * fields, a whole question can travel in an Intent or Bundle extra.
 */
package com.ralsanor.Element;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the id is computed from the class shape, so adding or
 * removing fields makes earlier serialized forms unreadable.
 */
public class ElementCurrentQuestionList implements Serializable {
    private int subquestion_id;
    private int question_id;
    private String quiz_type;
    private String quiz_text;
    private String quiz_image;
    /**
     * The ten slots are fixed and no count is kept, so a question with fewer answers carries
     * whatever the caller passed in the rest.
     */
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;
    private String answer5;
    private String answer6;
    private String answer7;
    private String answer8;
    private String answer9;
    private String answer10;
    /**
     * The right answer is kept as a String, not an index, so matching it to a slot is up to the
     * code that compares them.
     */
    private String right_answer;

    /**
     * Sixteen positional arguments, fourteen of them Strings, so two answers passed in the wrong
     * order still compile; callers must keep this exact sequence.
     */
    public ElementCurrentQuestionList(int subquestion_id, int question_id, String quiz_type, String quiz_text, String quiz_image, String answer1, String answer2, String answer3, String answer4, String answer5, String answer6, String answer7, String answer8, String answer9, String answer10, String right_answer) {
        this.subquestion_id = subquestion_id;
        this.question_id = question_id;
        this.quiz_type = quiz_type;
        this.quiz_text = quiz_text;
        this.quiz_image = quiz_image;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.answer5 = answer5;
        this.answer6 = answer6;
        this.answer7 = answer7;
        this.answer8 = answer8;
        this.answer9 = answer9;
        this.answer10 = answer10;
        this.right_answer = right_answer;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public String getQuiz_type() {
        return quiz_type;
    }

    public String getQuiz_text() {
        return quiz_text;
    }

    public String getQuiz_image() {
        return quiz_image;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getAnswer5() {
        return answer5;
    }

    public String getAnswer6() {
        return answer6;
    }

    public String getAnswer7() {
        return answer7;
    }

    public String getAnswer8() {
        return answer8;
    }

    public String getAnswer9() {
        return answer9;
    }

    public String getAnswer10() {
        return answer10;
    }

    public String getRight_answer() {
        return right_answer;
    }
}
