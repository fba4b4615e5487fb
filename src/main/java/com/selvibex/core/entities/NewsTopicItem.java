/*
 * Holds a news topic's title, weight and feed list as plain fields with getters and setters that
 * only read or assign, with no checks or sorting.
 */
package com.selvibex.core.entities;

import java.util.List;

/**
 * A news topic and the RSS feeds its stories come from.
 */
public class NewsTopicItem {

    private String title;

    /**
     * Held as given; nothing here orders topics by it.
     */
    private int weight;

    /**
     * The setter stores the given list itself, so later changes to that list show through the
     * getter.
     */
    private List<RssFeedItem> rssFeeds;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public List<RssFeedItem> getRssFeeds() {
        return rssFeeds;
    }

    public void setRssFeeds(List<RssFeedItem> rssFeeds) {
        this.rssFeeds = rssFeeds;
    }
}
