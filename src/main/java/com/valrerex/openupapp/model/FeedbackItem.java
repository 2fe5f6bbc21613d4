/*
 * Carries one feedback entry as strings, plus a nullable Boolean for whether the like button is
 * enabled. All six values are set in the constructor. The likes count is kept as a String, so
 * raising it means parsing the old value and writing the new one back through setFeedbackLikes.
 */
package com.valrerex.openupapp.model;

public class FeedbackItem {

    String feedbackId;
    String feedbackUserName;
    String feedbackText;
    String feedbackDate;
    String feedbackLikes;
    /**
     * A Boolean object rather than a primitive, so it holds null when constructed or set with
     * null, and any code that unboxes it must allow for that.
     */
    Boolean likeButtonEnabled;

    public FeedbackItem(String feedbackId,String feedbackUserName, String feedbackText, String feedbackDate, String feedbackLikes, Boolean likeButtonEnabled) {

        this.feedbackId = feedbackId;
        this.feedbackUserName = feedbackUserName;
        this.feedbackText = feedbackText;
        this.feedbackDate = feedbackDate;
        this.feedbackLikes = feedbackLikes;
        this.likeButtonEnabled = likeButtonEnabled;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    /**
     * This and the like count are the only fields that can change after construction.
     */
    public void setLikeButtonEnabled(Boolean likeButtonEnabled) {
        this.likeButtonEnabled = likeButtonEnabled;
    }

    public String getFeedbackUserName() {

        return feedbackUserName;
    }

    public String getFeedbackText() {

        return feedbackText;
    }

    public String getFeedbackDate() {

        return feedbackDate;
    }

    public String getFeedbackLikes() {

        return feedbackLikes;
    }

    public void setFeedbackLikes(String feedbackLikes) {
        this.feedbackLikes = feedbackLikes;
    }

    public Boolean getLikeButtonEnabled() {
        return likeButtonEnabled;
    }
}
