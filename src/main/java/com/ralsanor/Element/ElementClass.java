/*
 * Read-only pair of a class id and its description, with getters only.
 */
package com.ralsanor.Element;

public class ElementClass {
    private String classId;
    private String classDesc;

    public String getClassId() {
        return classId;
    }

    public String getClassDesc() {
        return classDesc;
    }
}
