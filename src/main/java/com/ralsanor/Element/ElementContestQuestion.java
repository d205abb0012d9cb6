/*
 * Serializable data holder for one quiz question: test, question and lesson ids, a duration in
 * minutes, the question text, four answer options, an int true_ans and a String right_ans, a quiz
 * type, and an is_national_exam value kept as text. It holds no logic; each accessor reads or
 * writes one field. The full constructor fills eleven of the fields and leaves the rest to the
 * setters.
 */
package com.ralsanor.Element;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class's shape.
 * Adding, removing or retyping a field changes it, and bytes written before the change no longer
 * deserialize into this class.
 */
public class ElementContestQuestion implements Serializable {
    private int Duration_minutes;
    private int test_id;
    private int que_id;
    private int true_ans;
    private int Asked;
    private String sub_name;
    private String que_desc;
    private String ans1;
    private String ans2;
    private String ans3;
    private String ans4;
    private String right_ans;
    private String quiz_type;
    /**
     * Held as a String, not a boolean; this class gives its values no meaning.
     */
    private String is_national_exam;
    private int lesson_id;

    /**
     * Leaves every int at 0 and every String null.
     */
    public ElementContestQuestion() {
    }

    /**
     * Leaves right_ans, quiz_type and is_national_exam null and lesson_id 0; those four fields can
     * only be set through their setters. The parameters are ordered duration, test id, question
     * id, true_ans, asked, sub_name, question text, then the four answers. Passing the same-typed
     * values in another order still compiles and stores them in the wrong fields.
     */
    public ElementContestQuestion(int duration_minutes, int test_id, int que_id, int true_ans, int asked, String sub_name, String que_desc, String ans1, String ans2, String ans3, String ans4) {
        this.Duration_minutes = duration_minutes;
        this.test_id = test_id;
        this.que_desc = que_desc;
        this.que_id = que_id;
        this.true_ans = true_ans;
        this.Asked = asked;
        this.sub_name = sub_name;
        this.ans1 = ans1;
        this.ans2 = ans2;
        this.ans3 = ans3;
        this.ans4 = ans4;
    }

    public int getDuration_minutes() {
        return Duration_minutes;
    }

    public void setDuration_minutes(int Duration_minutes) {
        this.Duration_minutes = Duration_minutes;
    }

    public int getTest_id() {
        return test_id;
    }

    public void setTest_id(int test_id) {
        this.test_id = test_id;
    }

    public int getQue_id() {
        return que_id;
    }

    public void setQue_id(int que_id) {
        this.que_id = que_id;
    }

    public int getTrue_ans() {
        return true_ans;
    }

    public void setTrue_ans(int true_ans) {
        this.true_ans = true_ans;
    }

    public int getAsked() {
        return Asked;
    }

    public void setAsked(int asked) {
        this.Asked = asked;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public String getQue_desc() {
        return que_desc;
    }

    public void setQue_desc(String que_desc) {
        this.que_desc = que_desc;
    }

    public String getAns1() {
        return ans1;
    }

    public void setAns1(String ans1) {
        this.ans1 = ans1;
    }

    public String getAns2() {
        return ans2;
    }

    public void setAns2(String ans2) {
        this.ans2 = ans2;
    }

    public String getAns3() {
        return ans3;
    }

    public void setAns3(String ans3) {
        this.ans3 = ans3;
    }

    public String getAns4() {
        return ans4;
    }

    public void setAns4(String ans4) {
        this.ans4 = ans4;
    }

    /**
     * right_ans is stored independently of true_ans; no accessor keeps the two consistent.
     */
    public void setRight_ans(String right_ans) {
        this.right_ans = right_ans;
    }
    public String getRight_ans() {
        return right_ans;
    }
    public void setQuiz_type(String quiz_type) {
        this.quiz_type = quiz_type;
    }
    public String getQuiz_type() {
        return quiz_type;
    }
    public void setIs_national_exam(String is_national_exam) {
        this.is_national_exam = is_national_exam;
    }
    public String getIs_national_exam() {
        return is_national_exam;
    }
    public void setLesson_id(int lesson_id) {
        this.lesson_id = lesson_id;
    }
    public int getLesson_id() {
        return lesson_id;
    }
}
