/*
 * Holds one lesson comment record: the ids of the comment, student and lesson, the text and its
 * date as a string, the parent comment id, the author's name and picture, and three further values
 * (type, reply_size, last_line). It is a plain mutable holder. The eleven-argument constructor
 * fills every field, and each getter or setter reads or writes its field directly. All fields are
 * primitives or Strings, so Serializable can write the whole record as one object.
 */
package com.ralsanor.Element;

import java.io.Serializable;

public class ElementLessonComments implements Serializable {

    /**
     * These ids are ints, but parent_commentId below is a String, so code that matches a reply's
     * parent to a commentId has to convert between the two types.
     */
    int commentId , studentID , lessonId;
    String comment ;
    String dateCommented ;
    String parent_commentId ;
    String username , profilePic ;
    int type ;
    int reply_size;
    boolean last_line;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getStudentID() {
        return studentID;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDateCommented() {
        return dateCommented;
    }

    public void setDateCommented(String dateCommented) {
        this.dateCommented = dateCommented;
    }

    public String getParent_commentId() {
        return parent_commentId;
    }

    public void setParent_commentId(String parent_commentId) {
        this.parent_commentId = parent_commentId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReply_size() {
        return reply_size;
    }

    public void setReply_size(int reply_size) {
        this.reply_size = reply_size;
    }

    public boolean isLast_line() {
        return last_line;
    }

    public void setLast_line(boolean last_line) {
        this.last_line = last_line;
    }

    /**
     * There is no no-argument constructor, so every instance starts with all eleven values
     * supplied by the caller. Nothing here validates them or checks for null.
     */
    public ElementLessonComments(int commentId, int studentID, int lessonId, String comment, String dateCommented,
                                 String parent_commentId, String username, String profilePic, int type,
                                 int reply_size, boolean last_line) {
        this.commentId = commentId;
        this.studentID = studentID;
        this.lessonId = lessonId;
        this.comment = comment;
        this.dateCommented = dateCommented;
        this.parent_commentId = parent_commentId;
        this.username = username;
        this.profilePic = profilePic;
        this.type = type;
        this.reply_size = reply_size;
        this.last_line = last_line;
    }
}
