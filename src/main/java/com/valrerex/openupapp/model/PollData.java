/*
 * Models one poll: its id, type and question, whether the user has answered, the list of options,
 * the running vote total and the index of the user's vote. addVote raises totalVotes and the
 * chosen option's count together. The setters can each replace a field on its own, including
 * setting a total that no longer matches the options.
 */
package com.valrerex.openupapp.model;

import java.util.ArrayList;

public class PollData {

    /**
     * Four fixed type strings. pollType is an unchecked String, so the constructor and setPollType
     * accept any value.
     */
    public static final String POLL_TYPE_1 = "poll1";
    public static final String POLL_TYPE_2 = "poll2";
    public static final String POLL_TYPE_3 = "poll3";
    public static final String POLL_TYPE_4 = "poll4";


    String pollId;
    String pollType;
    String pollQuestionText;
    boolean isAnswered;
    int totalVotes;
    ArrayList<PollOptionData> options;

    int userVoteIndex;

    public PollData(String pollId, String pollType, String pollQuestionText, boolean isAnswered, ArrayList<PollOptionData> options, int totalVotes ,int userVoteIndex) {
        this.pollId = pollId;
        this.pollType = pollType;
        this.pollQuestionText = pollQuestionText;
        this.isAnswered = isAnswered;
        this.options = options;
        this.totalVotes = totalVotes;
        this.userVoteIndex = userVoteIndex;
    }

    public int getUserVoteIndex() {
        return userVoteIndex;
    }

    public void setUserVoteIndex(int userVoteIndex) {
        this.userVoteIndex = userVoteIndex;
    }

    @Override
    public String toString() {
        // userVoteIndex is not printed. options is printed through the list's toString, which
        // calls each option's toString.
        return "PollData{" +
                "pollId='" + pollId + '\'' +
                ", pollQuestionText='" + pollQuestionText + '\'' +
                ", pollType='" + pollType + '\'' +
                ", isAnswered=" + isAnswered +
                ", options=" + options +
                ", totalVotes=" + totalVotes +
                '}';
    }

    public String getPollId() {
        return pollId;
    }

    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    public String getPollQuestionText() {
        return pollQuestionText;
    }

    public void setPollQuestionText(String pollQuestionText) {
        this.pollQuestionText = pollQuestionText;
    }

    public ArrayList<PollOptionData> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<PollOptionData> options) {
        this.options = options;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public void addVote(int index){
        // Adds one to the total before looking up the option, so options must be non-null and
        // index must be in the range 0 to options.size() - 1; an out-of-range index throws after
        // the total has already gone up. With totalVotes at 10 and index 2, the total becomes 11
        // and incrementVoteCount is called on option 2.
        totalVotes++;
        options.get(index).incrementVoteCount();
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public String getPollType() {
        return pollType;
    }

    public void setPollType(String pollType) {
        this.pollType = pollType;
    }
}
