/*
 * Describes one free tag by its id, internal name, display name, description and image link, plus
 * an isNew flag. Every string is fixed at construction, and setNew can change only the flag.
 */
package com.valrerex.openupapp.model;

public class FreeTagsItem {

    String tagId;
    String tagName;
    String tagDisplayName;
    String tagDescription;
    String tagImageSourceLink;
    boolean isNew;

    public FreeTagsItem(String tagId, String tagName, String tagDisplayName, String tagDescription, String tagImageSourceLink,boolean isNew) {
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagDisplayName = tagDisplayName;
        this.tagDescription = tagDescription;
        this.tagImageSourceLink = tagImageSourceLink;
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The only mutator here, since the five strings have no setters.
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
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

    /**
     * Prints the five string fields under the prefix FreeTagItem but leaves out isNew, so two
     * items that differ only in that flag print the same.
     */
    @Override
    public String toString() {
        return "FreeTagItem{" +
                "tagId='" + tagId + '\'' +
                ", tagName='" + tagName + '\'' +
                ", tagDisplayName='" + tagDisplayName + '\'' +
                ", tagDescription='" + tagDescription + '\'' +
                ", tagImageSourceLink='" + tagImageSourceLink + '\'' +
                '}';
    }
}
