/*
 * Id and name pair whose toString returns the name, so adapters that print items show it.
 */
package com.ralsanor.Element;

public class SponserItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
