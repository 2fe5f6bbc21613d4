package com.valrerex.openupapp.model;

/**
 * One featured tag: its shown name, the tag value that TagsActivity opens, its image link and a
 * paid flag kept as the string "true" or "false".
 */
public class Tags {

    String tagName;
    String tagValue;
    String tagLink;
    String isTagPaid;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getTagLink() {
        return tagLink;
    }

    public void setTagLink(String tagLink) {
        this.tagLink = tagLink;
    }

    public void setIsTagPaid(String isTagPaid) {
        this.isTagPaid = isTagPaid;
    }
}
