/*
 * Holds one feed's title, type and URL as text fields with plain getters and setters.
 */
package com.selvibex.core.entities;

/**
 * One RSS feed of a news topic.
 */
public class RssFeedItem {

    private String title;

    private String type;

    /**
     * Kept as given; nothing here validates or encodes it.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
