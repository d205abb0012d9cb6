/*
 * Plain holder pairing a chapter's numeric id with its title.
 */
package com.ralsanor.Element;

public class Chapters {
    public int chapter_id;
    public String chapter_title;
}
