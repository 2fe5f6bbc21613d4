/*
 * Describes one logo design: ids, price, URL, description, business and design types, file type,
 * two string arrays for tags and required data, and an optional thumbnail link. Values are set
 * only through the two constructors and read back through getters; there are no setters. The class
 * is Serializable, and the arrays are held by the same reference the caller passed in.
 */
package com.valrerex.openupapp.model;

import java.io.Serializable;
import java.util.Arrays;

public class LogoItemData  implements Serializable {

    String designId;
    String price;
    String designUrl;
    String description;
    String businessType;
    String attraction;
    String fileType;
    String designType;
    /**
     * Stored and returned by reference, so changes made to the caller's array, or to the one a
     * getter returns, show up in this object.
     */
    String[] tags;
    String[] dataRequired;
    /**
     * Left null by the ten-argument constructor; only the eleven-argument constructor sets it.
     */
    String thumbnailSourceLink;


    /**
     * Price and every other scalar value are kept as Strings exactly as passed in, so no numeric
     * checks happen here.
     */
    public LogoItemData(String designId, String price, String designUrl, String description, String businessType, String attraction, String fileType, String designType, String[] tags, String[] dataRequired) {
        this.designId = designId;
        this.price = price;
        this.designUrl = designUrl;
        this.description = description;
        this.businessType = businessType;
        this.attraction = attraction;
        this.fileType = fileType;
        this.designType = designType;
        this.tags = tags;
        this.dataRequired = dataRequired;
    }

    public LogoItemData(String designId, String price, String designUrl, String description, String businessType, String attraction, String fileType, String designType, String[] tags, String[] dataRequired,String thumbnailSourceLink) {
        this.designId = designId;
        this.price = price;
        this.designUrl = designUrl;
        this.description = description;
        this.businessType = businessType;
        this.attraction = attraction;
        this.fileType = fileType;
        this.designType = designType;
        this.tags = tags;
        this.dataRequired = dataRequired;
        this.thumbnailSourceLink=thumbnailSourceLink;
    }

    public String getDesignId() {
        return designId;
    }

    public String getPrice() {
        return price;
    }

    public String getDesignUrl() {
        return designUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getAttraction() {
        return attraction;
    }

    public String getFileType() {
        return fileType;
    }

    public String getDesignType() {
        return designType;
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getDataRequired() {
        return dataRequired;
    }

    public String getThumbnailSourceLink() {
        return thumbnailSourceLink;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements of tags and dataRequired, or null when an array is
        // null, rather than the array's identity hash.
        return "LogoItemData{" +
                "designId='" + designId + '\'' +
                ", price='" + price + '\'' +
                ", designUrl='" + designUrl + '\'' +
                ", description='" + description + '\'' +
                ", businessType='" + businessType + '\'' +
                ", attraction='" + attraction + '\'' +
                ", fileType='" + fileType + '\'' +
                ", designType='" + designType + '\'' +
                ", thumbnailSourceLink='" + thumbnailSourceLink + '\'' +
                ", tags=" + Arrays.toString(tags) +
                ", dataRequired=" + Arrays.toString(dataRequired) +
                '}';
    }
}
