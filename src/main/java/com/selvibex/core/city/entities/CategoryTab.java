/*
 * Holds one category tab's settings: a name, a default feed, a query, a hasAllFeed flag that
 * starts true, and a list of CategoryFeed entries. Serializing a tab also serializes that list, so
 * each of its elements must be serializable too.
 */
package com.selvibex.core.city.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryTab implements Serializable {

    private String name;

    private String defaultFeed;

    private String query;

    private boolean hasAllFeed = true;

    private List<CategoryFeed> feeds = new ArrayList<CategoryFeed>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultFeed() {
        return defaultFeed;
    }

    public void setDefaultFeed(String defaultFeed) {
        this.defaultFeed = defaultFeed;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean hasAllFeed() {
        return hasAllFeed;
    }

    public void setHasAllFeed(boolean hasAllFeed) {
        this.hasAllFeed = hasAllFeed;
    }

    /**
     * Returns the live list, so changes made through it change the tab.
     */
    public List<CategoryFeed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<CategoryFeed> feeds) {
        this.feeds = feeds;
    }

}
