package com.valrerex.openupapp.model;

/**
 * One option of a poll: its text and the number of votes it has. The count starts at 0.
 */
public class PollOptionData {

    String optionText;
    int voteCount;

    public PollOptionData(String optionText) {
        this.optionText = optionText;
    }

    public String getOptionText() {
        return optionText;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public void incrementVoteCount() {
        voteCount++;
    }

    @Override
    public String toString() {
        return "PollOptionData{" +
                "optionText='" + optionText + '\'' +
                ", voteCount=" + voteCount +
                '}';
    }
}
