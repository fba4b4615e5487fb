/*
 * Holds a poll's id, question, update time and options as plain fields. The getters and setters
 * only read or assign, and nothing here checks that the options belong to this poll.
 */
package com.selvibex.core.entities;

import java.util.Date;
import java.util.List;

/**
 * A poll and its options.
 */
public class PollItem {

    private int id;

    private String question;

    private Date updatedAt;

    /**
     * Stored as the caller's list itself; null until set.
     */
    private List<PollOptionItem> pollOptions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<PollOptionItem> getPollOptions() {
        return pollOptions;
    }

    public void setPollOptions(List<PollOptionItem> pollOptions) {
        this.pollOptions = pollOptions;
    }
}
