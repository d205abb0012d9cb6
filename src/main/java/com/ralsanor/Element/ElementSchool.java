/*
 * Read-only school entry of id, name and logo, with getters only.
 */
package com.ralsanor.Element;

public class ElementSchool {
    private String id;
    private String name;
    private String logo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
