package com.valrerex.openupapp.model;

/**
 * One master tag of the search screen. Every field is a string as the server sends it, position
 * included, so sorting by position compares text.
 */
public class MasterTags {

    String name;
    String image;
    String text;
    String position;
    String tagName;
    String relatedKeywords;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getRelatedKeywords() {
        return relatedKeywords;
    }

    public void setRelatedKeywords(String relatedKeywords) {
        this.relatedKeywords = relatedKeywords;
    }
}
