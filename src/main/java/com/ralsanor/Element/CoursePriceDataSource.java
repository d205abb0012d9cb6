/*
 * Holds a class's id and description together with its CourseList entries; the fields are public,
 * so direct access and the accessors see the same values.
 */
package com.ralsanor.Element;

import java.util.ArrayList;
import java.util.List;

public class CoursePriceDataSource {
    public String classId;
    public String classDesc;
    /**
     * Starts empty, so a new object can be iterated before any list is set.
     */
    public List<CourseList> course_list = new ArrayList<>();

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

    public List<CourseList> getCourse_list() {
        return course_list;
    }

    public void setCourse_list(List<CourseList> course_list) {
        this.course_list = course_list;
    }
}
