/*
 * Holds one poll answer, its vote count and the poll id it carries, as plain fields that the
 * getters and setters read or assign.
 */
package com.selvibex.core.entities;

/**
 * One answer of a poll, with its votes.
 */
public class PollOptionItem {

    private int id;

    /**
     * Nothing here checks this against any PollItem's id.
     */
    private int pollId;

    private String answer;

    /**
     * A plain count; nothing here increments it or keeps it non-negative.
     */
    private int votes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPollId() {
        return pollId;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
