/*
 * One leaderboard row of profile number, city, name, phone, school and correct and wrong counts as
 * Strings. Rows parsed by Gson get every field by JSON key, while the constructor leaves fullname
 * and phone null.
 */
package com.ralsanor.Element;

public class LeaderBoard {
    private int profile;
    private String cityName;
    private String fullname;
    private String phone;
    private String school_name;
    private String correct;
    private String wrong;

    /**
     * Takes wrong before correct; passing them as correct, wrong would silently swap the two
     * counts.
     */
    public LeaderBoard(int profile, String cityName, String school_name, String wrong, String correct) {
        this.profile = profile;
        this.cityName = cityName;
        this.school_name = school_name;
        this.wrong = wrong;
        this.correct = correct;
    }

    public int getProfile() {
        return profile;
    }

    public String getCityName() {
        return cityName;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhone() {
        return phone;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getCorrect() {
        return correct;
    }

    public String getWrong() {
        return wrong;
    }
}
