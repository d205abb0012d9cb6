/*
 * One enrolled course as a student sees it: names, descriptions, instructor, class, video and
 * thumbnail links, plus progress values. It can be built empty and filled with setters, or built
 * with the thirteen-argument constructor, after which the progress values still need their own
 * setters. Counts, percentage and duration are all Strings, so any arithmetic needs parsing by the
 * caller.
 */
package com.ralsanor.Element;

import java.io.Serializable;

/**
 * Serializable, with only int and String fields, so a whole course can be passed between screens
 * as an Intent extra.
 */
public class ElementEnrolledCourses implements Serializable {
    private int id;
    private String courseName;
    private String shortDescription;
    private String description;
    private String instructorId;
    private String classId;
    private String className;
    private String classDesc;
    private String instructorName;
    /**
     * Defaults to an empty string, so getVideoUrl gives "" rather than null after the no-argument
     * constructor; the full constructor overwrites it with whatever is passed, null included.
     */
    private String videoUrl = "";
    private String thumbnail_url;
    private String lessons;
    private String comments;
    /**
     * This and the next three fields are set only through setters; neither constructor fills them,
     * so they stay null until set.
     */
    private String lesson_count;
    private String chapter_count;
    private String percentage;
    private String course_duration;

    /**
     * Lets an instance be created bare and filled field by field through the setters.
     */
    public ElementEnrolledCourses() {
    }

    /**
     * Arguments are stored positionally and are almost all Strings, so a swap such as classId with
     * className still compiles.
     */
    public ElementEnrolledCourses(int id, String courseName, String shortDescription, String description, String instructorId, String classId, String className, String classDesc, String instructorName, String videoUrl, String thumbnail_url, String lessons, String comments) {
        this.id = id;
        this.courseName = courseName;
        this.shortDescription = shortDescription;
        this.description = description;
        this.instructorId = instructorId;
        this.classId = classId;
        this.className = className;
        this.classDesc = classDesc;
        this.instructorName = instructorName;
        this.videoUrl = videoUrl;
        this.thumbnail_url = thumbnail_url;
        this.lessons = lessons;
        this.comments = comments;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassDesc() {
        return classDesc;
    }

    public void setClassDesc(String classDesc) {
        this.classDesc = classDesc;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getLessons() {
        return lessons;
    }

    public String getLesson_count() {
        return lesson_count;
    }

    public void setLesson_count(String lesson_count) {
        this.lesson_count = lesson_count;
    }

    public String getChapter_count() {
        return chapter_count;
    }

    public void setChapter_count(String chapter_count) {
        this.chapter_count = chapter_count;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getCourse_duration() {
        return course_duration;
    }

    public void setCourse_duration(String course_duration) {
        this.course_duration = course_duration;
    }
}
