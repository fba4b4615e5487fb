package com.selvibex.core.city.utils;

/**
 * One entry of a listing screen's spinner; the spinner shows its name.
 */
public class SearchItem {

    private String name;

    public SearchItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
