/*
 * Holds a Twitter search tag as plain fields. CityTwitterView matches the label against the last
 * used tag and joins the query list with " OR " into the search string.
 */
package com.selvibex.core.entities;

import java.util.List;

/**
 * A Twitter search tag and the queries it stands for.
 */
public class TagItem {

    private int id;

    private String label;

    private int weight;

    /**
     * Each entry becomes one OR term of the search; null until set.
     */
    private List<String> query;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public List<String> getQuery() {
        return query;
    }

    public void setQuery(List<String> query) {
        this.query = query;
    }
}
