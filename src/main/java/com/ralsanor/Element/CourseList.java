/*
 * A public-field record of a course's id, price and name; the price is held as text. toString()
 * prints all three fields.
 */
package com.ralsanor.Element;

public class CourseList {
    public String id;
    public String price;
    public String courseName;

    @Override
    public String toString() {
        return "CourseList{" +
                "id='" + id + '\'' +
                ", price='" + price + '\'' +
                ", courseName='" + courseName + '\'' +
                '}';
    }
}
