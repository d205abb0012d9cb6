/*
 * Notification entry whose id, title, content, time string and read flag are all fixed by the
 * constructor and read through getters.
 */
package com.ralsanor.Element;

public class ElementNotifications {
    private int id;
    private String title;
    private String content;
    private String noti_time;
    /**
     * Kept as an int rather than a boolean; which values mean read is left to the code that
     * compares it.
     */
    private int read_flag;

    public ElementNotifications(int id, String title, String content, String noti_time, int read_flag) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.noti_time = noti_time;
        this.read_flag = read_flag;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNoti_time() {
        return noti_time;
    }

    public int getRead_flag() {
        return read_flag;
    }
}
