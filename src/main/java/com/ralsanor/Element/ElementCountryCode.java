/*
 * Serializable country entry holding an id, a name, a phone code, a flag image reference, a status
 * and a current_selected int. It has no no-argument constructor, so every instance is built with
 * all six values. The setters then allow each value to change.
 */
package com.ralsanor.Element;

import java.io.Serializable;

public class ElementCountryCode implements Serializable {
    /**
     * Fields are package-private, so other classes in com.ralsanor.Element can read and write them
     * directly without the setters.
     */
    int id;
    String name;
    String phonecode;
    String flag_img;
    int status;
    /**
     * Kept as an int, not a boolean; this class gives status and current_selected no meaning.
     */
    int current_selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonecode() {
        return phonecode;
    }

    public void setPhonecode(String phonecode) {
        this.phonecode = phonecode;
    }

    public String getFlag_img() {
        return flag_img;
    }

    public void setFlag_img(String flag_img) {
        this.flag_img = flag_img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCurrent_selected() {
        return current_selected;
    }

    public void setCurrent_selected(int current_selected) {
        this.current_selected = current_selected;
    }

    /**
     * The only constructor; callers must supply all six values in this order. Swapping name,
     * phonecode and flag_img still compiles because all three are Strings.
     */
    public ElementCountryCode(int id, String name, String phonecode, String flag_img, int status, int current_selected) {
        this.id = id;
        this.name = name;
        this.phonecode = phonecode;
        this.flag_img = flag_img;
        this.status = status;
        this.current_selected = current_selected;
    }
}
