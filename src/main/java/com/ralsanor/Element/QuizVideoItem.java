/*
 * Read-only video entry of id, title and URL, with getters only.
 */
package com.ralsanor.Element;

public class QuizVideoItem {
    private int id;
    private String title;
    private String video_url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo_url() {
        return video_url;
    }
}
