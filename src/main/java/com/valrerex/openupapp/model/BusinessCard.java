package com.valrerex.openupapp.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * Card image reference: a link string and a Uri, each set independently, each null until set. The Uri is not
 * serialized (android.net.Uri is not Serializable).
 */
public class BusinessCard implements Serializable {

    String imageLink;
    transient Uri uri;

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
