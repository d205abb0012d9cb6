/*
 * Fixed pair of a display name and an int icon value, both set by the constructor.
 */
package com.ralsanor.Element;

public class ElementSetting {
    private String name;
    private int icon;

    public ElementSetting(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
