/*
 * Plain data holder for three pop-up messages: a general one, a pop-quiz one and a Ramadan one.
 * Each has a title, a message and an int flag. It holds no logic, and each getter and setter reads
 * or writes one field directly.
 */
package com.ralsanor.Element;

public class Announcement {
    private String title;
    private String message;
    /**
     * Kept as an int, not a boolean. This class gives its values no meaning.
     */
    private int isShown;
    private String pop_quiz_title;
    private String pop_quiz_message;
    private int is_pop_quiz_shown;
    private String ramadan_pop_up_title;
    private String ramadan_pop_up_message;
    private int ramadan_pop_shown;

    /**
     * Leaves every string null and every flag 0 until the setters fill them.
     */
    public Announcement() {
    }

    /**
     * The arguments come in three groups of title, message and flag, in the order general,
     * pop-quiz, Ramadan. Because neighbouring arguments share a type, swapping two of them still
     * compiles and silently stores the values in the wrong fields.
     */
    public Announcement(String title, String message, int isShown, String pop_quiz_title, String pop_quiz_message, int is_pop_quiz_shown, String ramadan_pop_up_title, String ramadan_pop_up_message, int ramadan_pop_shown) {
        this.title = title;
        this.message = message;
        this.isShown = isShown;
        this.pop_quiz_title = pop_quiz_title;
        this.pop_quiz_message = pop_quiz_message;
        this.is_pop_quiz_shown = is_pop_quiz_shown;
        this.ramadan_pop_up_title = ramadan_pop_up_title;
        this.ramadan_pop_up_message = ramadan_pop_up_message;
        this.ramadan_pop_shown = ramadan_pop_shown;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIsShown() {
        return isShown;
    }

    public void setIsShown(int isShown) {
        this.isShown = isShown;
    }

    public String getPop_quiz_title() {
        return pop_quiz_title;
    }

    public void setPop_quiz_title(String pop_quiz_title) {
        this.pop_quiz_title = pop_quiz_title;
    }

    public String getPop_quiz_message() {
        return pop_quiz_message;
    }

    public void setPop_quiz_message(String pop_quiz_message) {
        this.pop_quiz_message = pop_quiz_message;
    }

    public int getIs_pop_quiz_shown() {
        return is_pop_quiz_shown;
    }

    public void setIs_pop_quiz_shown(int is_pop_quiz_shown) {
        this.is_pop_quiz_shown = is_pop_quiz_shown;
    }

    public String getRamadan_pop_up_title() {
        return ramadan_pop_up_title;
    }

    public void setRamadan_pop_up_title(String ramadan_pop_up_title) {
        this.ramadan_pop_up_title = ramadan_pop_up_title;
    }

    public String getRamadan_pop_up_message() {
        return ramadan_pop_up_message;
    }

    public void setRamadan_pop_up_message(String ramadan_pop_up_message) {
        this.ramadan_pop_up_message = ramadan_pop_up_message;
    }

    public int getRamadan_pop_shown() {
        return ramadan_pop_shown;
    }

    public void setRamadan_pop_shown(int ramadan_pop_shown) {
        this.ramadan_pop_shown = ramadan_pop_shown;
    }
}
