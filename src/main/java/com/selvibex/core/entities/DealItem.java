/*
 * Holds one deal's values as plain private fields. Each field has a getter and a setter that only
 * read or assign it, with no checks or defaults beyond Java's. Ints are 0, booleans false and
 * references null until set. Getters hand back the held Date objects themselves, so changing a
 * returned date changes the item.
 */
package com.selvibex.core.entities;

import java.util.Date;

/**
 * A deal offered by a company.
 */
public class DealItem {

    /**
     * Numeric id, 0 until set.
     */
    private int id;

    private String name;

    private String company;

    private String targetUrl;

    private String bannerImageFileName;

    private String shortDetails;

    /**
     * Price is held as text, so no arithmetic or currency handling happens here.
     */
    private String price;

    private String headline;

    private String details;

    /**
     * False until set.
     */
    private boolean live;

    private String offerImageUrl;

    /**
     * Creation time is held as unparsed text, unlike updatedAt and expiresAt, which are Dates.
     */
    private String createdAt;

    private Date updatedAt;

    /**
     * Null when no expiry was set; nothing here compares it with the current time.
     */
    private Date expiresAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getBannerImageFileName() {
        return bannerImageFileName;
    }

    public void setBannerImageFileName(String bannerImageFileName) {
        this.bannerImageFileName = bannerImageFileName;
    }

    public String getShortDetails() {
        return shortDetails;
    }

    public void setShortDetails(String shortDetails) {
        this.shortDetails = shortDetails;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getOfferImageUrl() {
        return offerImageUrl;
    }

    public void setOfferImageUrl(String offerImageUrl) {
        this.offerImageUrl = offerImageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }
}
