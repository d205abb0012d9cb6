/*
 * Groups one chapter's title with its lessons, a position and an expand flag, each set and read
 * through accessors.
 */
package com.ralsanor.Element;

import java.util.ArrayList;
import java.util.List;

public class CourseGroupDataSource {
    private String chapterTitle;
    /**
     * Starts as an empty list, so getLessonsList gives a usable list until setLessonsList replaces
     * it, null included.
     */
    private List<ElementLessons> lessonsList = new ArrayList<>();
    private int position;
    private boolean expand;

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public List<ElementLessons> getLessonsList() {
        return lessonsList;
    }

    public void setLessonsList(List<ElementLessons> lessonsList) {
        this.lessonsList = lessonsList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
