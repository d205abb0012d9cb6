/*
 * Read-only priced item with id, description, price, PDF link and course id; with no setters or
 * constructor arguments, fields stay at their defaults unless filled reflectively, as Gson does.
 */
package com.ralsanor.Element;

public class ElementBookQuestion {
    private String id;
    private String description;
    private double price;
    private String pdf_link;
    private String course_id;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public String getPdf_link() {
        return pdf_link;
    }

    public String getCourse_id() {
        return course_id;
    }
}
