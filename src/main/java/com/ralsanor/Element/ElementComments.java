/*
 * Comment entry whose six fields are fixed by the constructor and exposed only through getters, so
 * an entry cannot change once built; the comment date is kept as the string given, unparsed.
 */
package com.ralsanor.Element;

public class ElementComments {
    private int discussionId;
    private int studentID;
    private String comment;
    private String dateCommented;
    private String username;
    private String profilePic;

    /**
     * The two int ids come first, so passing them in swapped order still compiles.
     */
    public ElementComments(int discussionId, int studentID, String comment, String dateCommented, String username, String profilePic) {
        this.discussionId = discussionId;
        this.studentID = studentID;
        this.comment = comment;
        this.dateCommented = dateCommented;
        this.username = username;
        this.profilePic = profilePic;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getComment() {
        return comment;
    }

    public String getDateCommented() {
        return dateCommented;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
