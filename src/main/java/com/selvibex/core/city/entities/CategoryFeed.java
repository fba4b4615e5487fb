package com.selvibex.core.city.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A feed of a category tab; its sections group the feed's listings under headers.
 */
public class CategoryFeed implements Serializable {

    private String name;

    private List<CategorySection> sections;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CategorySection> getSections() {
        return sections;
    }

    public void setSections(List<CategorySection> sections) {
        this.sections = sections;
    }
}
