package com.selvibex.core.entities;

import java.util.Date;

/**
 * A Facebook friend who uses the app, with the time the brand server last saw them.
 */
public class FriendItem {

    private String id;

    private String name;

    private Date onlineTime;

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

    public Date getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(Date onlineTime) {
        this.onlineTime = onlineTime;
    }
}
