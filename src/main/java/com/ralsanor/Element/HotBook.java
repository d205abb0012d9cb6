/*
 * Read-only book entry: id, title, a double price, cover and PDF link, exposed through getters
 * only, with no setters.
 */
package com.ralsanor.Element;

public class HotBook {
    private String id;
    private String title;
    private double price;
    private String bookCover;
    private String pdf_link;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getPdf_link() {
        return pdf_link;
    }
}
