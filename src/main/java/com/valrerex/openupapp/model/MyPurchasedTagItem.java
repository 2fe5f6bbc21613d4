/*
 * Holds the five strings that describe one purchased tag: id, name, display name, description and
 * image link. Everything is set in the constructor and only read after that. There are no setters,
 * though classes in the same package can write the package-private fields.
 */
package com.valrerex.openupapp.model;

public class MyPurchasedTagItem {

    String tagId;
    String tagName;
    String tagDisplayName;
    String tagDescription;
    String tagImageSourceLink;

    public MyPurchasedTagItem(String tagId, String tagName, String tagDisplayName, String tagDescription, String tagImageSourceLink) {
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagDisplayName = tagDisplayName;
        this.tagDescription = tagDescription;
        this.tagImageSourceLink = tagImageSourceLink;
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

    @Override
    public String toString() {
        // Prints all five fields in single quotes; null fields appear as null.
        return "MyPurchasedTagItem{" +
                "tagId='" + tagId + '\'' +
                ", tagName='" + tagName + '\'' +
                ", tagDisplayName='" + tagDisplayName + '\'' +
                ", tagDescription='" + tagDescription + '\'' +
                ", tagImageSourceLink='" + tagImageSourceLink + '\'' +
                '}';
    }
}
