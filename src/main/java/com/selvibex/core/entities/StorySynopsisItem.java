/*
 * Holds one story's title, link, synopsis and publish date. copy() builds a second item through
 * the setters.
 */
package com.selvibex.core.entities;

import java.util.Date;

/**
 * One story of an RSS feed.
 */
public class StorySynopsisItem {

    private String title;

    private String link;

    private String synopsis;

    private Date datePublished;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public Date getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(Date datePublished) {
        this.datePublished = datePublished;
    }

    /**
     * Returns a new item holding the same values.
     */
    public StorySynopsisItem copy() {
        // The Strings are immutable, but the same Date object is assigned, so changing the
        // original's date through setTime also changes the copy's.
        StorySynopsisItem copy = new StorySynopsisItem();
        copy.setTitle(title);
        copy.setLink(link);
        copy.setSynopsis(synopsis);
        copy.setDatePublished(datePublished);
        return copy;
    }
}
