package com.selvibex.core.city.entities;

import java.io.Serializable;

/**
 * One listing of the listing server. It travels in an Intent extra, so it is serializable.
 */
public class ListingEntity implements Serializable {

    private String id;

    private String name;

    private String address;

    private String category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
