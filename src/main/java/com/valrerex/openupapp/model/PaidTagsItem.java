/*
 * Describes one paid tag: the same five descriptive strings as the free tag items, prices for one
 * month, six months and one year, and a new-tag flag. All values come from the constructor, and
 * the flag is the only field with a setter. The class is Serializable.
 */
package com.valrerex.openupapp.model;

import java.io.Serializable;

public class PaidTagsItem implements Serializable {

    String tagId;
    String tagName;
    String tagDisplayName;
    String tagDescription;
    String tagImageSourceLink;

    /**
     * Prices are held as Strings exactly as passed in, so any arithmetic on them needs parsing by
     * the caller.
     */
    String tagOneMonthPrice;
    String tagSixMonthPrice;
    String tagOneYearPrice;

    /**
     * Set through the last constructor argument and changed only by setTagNew.
     */
    boolean isTagNew;

    public PaidTagsItem(String tagId, String tagName, String tagDisplayName, String tagDescription, String tagImageSourceLink, String tagOneMonthPrice, String tagSixMonthPrice, String tagOneYearPrice, boolean isTagNew) {
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagDisplayName = tagDisplayName;
        this.tagDescription = tagDescription;
        this.tagImageSourceLink = tagImageSourceLink;
        this.tagOneMonthPrice = tagOneMonthPrice;
        this.tagSixMonthPrice = tagSixMonthPrice;
        this.tagOneYearPrice = tagOneYearPrice;
        this.isTagNew =isTagNew;
    }


    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagDisplayName() {
        return tagDisplayName;
    }

    public String getTagDescription() {
        return tagDescription;
    }

    public String getTagImageSourceLink() {
        return tagImageSourceLink;
    }

    public String getTagOneMonthPrice() {
        return tagOneMonthPrice;
    }

    public String getTagSixMonthPrice() {
        return tagSixMonthPrice;
    }

    public String getTagOneYearPrice() {
        return tagOneYearPrice;
    }

    public boolean isTagNew() {
        return isTagNew;
    }

    public void setTagNew(boolean tagNew) {
        isTagNew = tagNew;
    }

    @Override
    public String toString() {
        // Covers the eight string fields but not isTagNew, so the flag has to be checked
        // separately when reading log output.
        return "PaidTagsItem{" +
                "tagId='" + tagId + '\'' +
                ", tagName='" + tagName + '\'' +
                ", tagDisplayName='" + tagDisplayName + '\'' +
                ", tagDescription='" + tagDescription + '\'' +
                ", tagImageSourceLink='" + tagImageSourceLink + '\'' +
                ", tagOneMonthPrice='" + tagOneMonthPrice + '\'' +
                ", tagSixMonthPrice='" + tagSixMonthPrice + '\'' +
                ", tagOneYearPrice='" + tagOneYearPrice + '\'' +
                '}';
    }
}
