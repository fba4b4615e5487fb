package com.selvibex.core.city.entities;

import java.io.Serializable;

/**
 * A section of a feed. Listings whose category contains the name fall under it.
 */
public class CategorySection implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
