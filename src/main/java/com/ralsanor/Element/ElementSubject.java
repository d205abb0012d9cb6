/*
 * Plain public holder of a subject's id and course name.
 */
package com.ralsanor.Element;

public class ElementSubject {
    public String id;
    public String courseName;
}
