/*
 * Adds a title to the inherited start date; either may stay null.
 */
package com.selvibex.core.city.entities;

/**
 * A calendar event.
 */
public class EventEntity extends BaseCityEntity {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
