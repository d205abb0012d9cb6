/*
 * Tracks one lesson download: the course and lesson ids, a progress value, a file name, positions
 * in the list, the lesson and course objects, and a media store path. The three constructors fill
 * different fields. The no-argument one and the single-lesson one give the instance a random UUID
 * file name, while the (lesson, requestId) one keeps the empty default file name and leaves
 * sectionKey and lessons null. There is no setter for the file name, so it stays whatever the
 * constructor chose.
 */
package com.ralsanor.Element;

import java.util.UUID;

public class DownloadProgress {

    private int position;
    private int requestId;
    private String courseId;
    private String lessionId;
    /**
     * Starts at 0; this class does not enforce any range on it.
     */
    private int progressVal = 0;
    /**
     * This empty default survives only in the (lesson, requestId) constructor; the other two
     * replace it with a UUID.
     */
    private String fileName = "";
    private String sectionKey;
    private CourseDetails courseDetails;
    private ElementLessons lessons;
    /**
     * flatPosition and childPosition are plain ints that default to 0 and are only stored here.
     */
    private int flatPosition;
    private int childPosition;
    /**
     * Defaults to "" rather than null, so callers can check it with isEmpty() before a path has
     * been set.
     */
    private String mediaStorePath = "";


    public DownloadProgress() {
        // A random UUID gives each instance a distinct name even when two downloads are for the
        // same lesson.
        this.fileName = UUID.randomUUID().toString();
    }

    /**
     * Copies course_id and lessonNo straight from the lesson's fields, and keeps the lesson itself
     * and its group section id. A null lesson throws on the first line.
     */
    public DownloadProgress(ElementLessons lession) {
        courseId = lession.course_id;
        lessionId = lession.lessonNo;
        this.fileName = UUID.randomUUID().toString();
        this.sectionKey = lession.getGroupSectionID();
        this.lessons = lession;
    }

    /**
     * Sets only the course id, lesson id and request id; fileName stays "", and sectionKey and
     * lessons stay null.
     */
    public DownloadProgress(ElementLessons lessions, int requestId) {
        courseId = lessions.course_id;
        lessionId = lessions.lessonNo;
        this.requestId = requestId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLessionId() {
        return lessionId;
    }

    public void setLessionId(String lessionId) {
        this.lessionId = lessionId;
    }

    public int getProgressVal() {
        return progressVal;
    }

    public void setProgressVal(int progressVal) {
        this.progressVal = progressVal;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Has no matching setter, so the name chosen at construction is final in practice.
     */
    public String getFileName() {
        return fileName;
    }

    public String getSectionKey() {
        return sectionKey;
    }

    public void setSectionKey(String sectionKey) {
        this.sectionKey = sectionKey;
    }

    public CourseDetails getCourseDetails() {
        return courseDetails;
    }

    public void setCourseDetails( CourseDetails courseDetails) {
        this.courseDetails = courseDetails;
    }

    public ElementLessons getLessons() {
        return lessons;
    }

    public void setLessons( ElementLessons lessions) {
        this.lessons = lessions;
    }

    public int getFlatPosition() {
        return flatPosition;
    }

    public void setFlatPosition(int flatPosition) {
        this.flatPosition = flatPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public String getMediaStorePath() {
        return mediaStorePath;
    }

    public void setMediaStorePath(String mediaStorePath) {
        this.mediaStorePath = mediaStorePath;
    }

    /**
     * Includes the full toString() of courseDetails and of the lesson, so the output grows with
     * the course's lists.
     */
    @Override
    public String toString() {
        return "DownloadProgress{" +
                "position=" + position +
                ", requestId=" + requestId +
                ", courseId='" + courseId + '\'' +
                ", lessionId='" + lessionId + '\'' +
                ", progressVal=" + progressVal +
                ", fileName='" + fileName + '\'' +
                ", sectionKey='" + sectionKey + '\'' +
                ", courseDetails=" + courseDetails +
                ", lessons=" + lessons +
                ", flatPosition=" + flatPosition +
                ", childPosition=" + childPosition +
                ", mediaStorePath='" + mediaStorePath + '\'' +
                '}';
    }

}
