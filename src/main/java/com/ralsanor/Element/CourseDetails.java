/*
 * Data holder for one course. It groups the course's own descriptive strings with its lessons, a
 * single live lesson, its chapters and its comments. The lists and the live lesson start out as
 * empty, non-null objects, so a fresh instance can be read without null checks. The setters store
 * whatever they are given, including null. The getters return the stored objects themselves, so a
 * caller that adds to a returned list changes this course. lessionCount is a separate number that
 * this class never derives from the lessons list.
 */
package com.ralsanor.Element;

import java.util.ArrayList;
import java.util.List;

public class CourseDetails {

    private String className;
    private String classId;
    /**
     * Starts empty so that iterating a course that has not been filled yet does nothing instead of
     * throwing.
     */
    private List<ElementLessons> lessons = new ArrayList<>();
    /**
     * Starts as a default ElementLessons rather than null, so a course without a live lesson still
     * returns an object.
     */
    private ElementLessons live_lesson = new ElementLessons();
    private List<Chapters> chapters= new ArrayList<>();

    private List<ElementComments> comments= new ArrayList<>();

    private String id;
    private String courseName;
    private String description;
    private String relatedThumbnail;
    private String instructorId;
    private String thumbnail;
    private String videoUrl;
    private String instructorName;
    private String instructorAvatar;
    private String thumbnail_url;
    private String shortDescription;
    private String classDesc;
    private String video_dump_id;

    /**
     * Kept apart from lessons: setting lessons does not update it, so lessons.size() and this
     * value can differ.
     */
    private int lessionCount = 0;

    /**
     * Returns the stored list itself, so changes made through it affect this course.
     */
    public List<ElementLessons> getLessons() {
        return lessons;
    }

    /**
     * Stores the caller's list by reference; a null argument replaces the empty default with null.
     */
    public void setLessons( List<ElementLessons> lessons) {
        this.lessons = lessons;
    }

    public List<Chapters> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapters> chapters) {
        this.chapters = chapters;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRelatedThumbnail() {
        return relatedThumbnail;
    }

    public void setRelatedThumbnail(String relatedThumbnail) {
        this.relatedThumbnail = relatedThumbnail;
    }

    public String getInstructorId() {
        return instructorId;
    }

    public void setInstructorId(String instructorId) {
        this.instructorId = instructorId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getInstructorAvatar() {
        return instructorAvatar;
    }

    public void setInstructorAvatar(String instructorAvatar) {
        this.instructorAvatar = instructorAvatar;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getClassDesc() {
        return classDesc;
    }

    public void setClassDesc(String classDesc) {
        this.classDesc = classDesc;
    }

    public int getLessionCount() {
        return lessionCount;
    }

    /**
     * Only stores the value; nothing checks it against the lessons list.
     */
    public void setLessionCount( int lessionCount) {
        this.lessionCount = lessionCount;
    }

    public List<ElementComments> getComments() {
        return comments;
    }

    public void setComments(List<ElementComments> comments) {
        this.comments = comments;
    }

    public String getVideo_dump_id() {
        return video_dump_id;
    }

    public void setVideo_dump_id(String video_dump_id) {
        this.video_dump_id = video_dump_id;
    }
    /**
     * Returns the stored object, which is the default empty lesson unless a setter has replaced
     * it.
     */
    public ElementLessons getLive_lesson() {
        return live_lesson;
    }

    public void setLive_lesson( ElementLessons live_lesson) {
        this.live_lesson = live_lesson;
    }

    /**
     * Leaves out className and classId. It calls toString() on each nested list and on the live
     * lesson, so a course with many lessons or comments produces a long string.
     */
    @Override
    public String toString() {
        return "CourseDetails{" +
                "lessons=" + lessons +
                ", live_lesson=" + live_lesson +
                ", chapters=" + chapters +
                ", comments=" + comments +
                ", id='" + id + '\'' +
                ", courseName='" + courseName + '\'' +
                ", description='" + description + '\'' +
                ", relatedThumbnail='" + relatedThumbnail + '\'' +
                ", instructorId='" + instructorId + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", instructorName='" + instructorName + '\'' +
                ", instructorAvatar='" + instructorAvatar + '\'' +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", classDesc='" + classDesc + '\'' +
                ", video_dump_id='" + video_dump_id + '\'' +
                ", lessionCount=" + lessionCount +
                '}';
    }

    /**
     * className and classId are stored alongside id and courseName, and this class does not link
     * the two pairs.
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
