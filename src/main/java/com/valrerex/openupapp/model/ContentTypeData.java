/*
 * Holds one content-type string, null until setContentType is called.
 */
package com.valrerex.openupapp.model;

public class ContentTypeData {

    String    contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
