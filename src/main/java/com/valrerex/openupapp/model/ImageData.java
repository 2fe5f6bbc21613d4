/*
 * Holds the data for one image as a Serializable bean, with each field null or zero until its
 * setter runs. Most accessors pass values straight through. Three members are different: the
 * source link's getter rewrites spaces to %20 in the stored field, the logo link's setter does the
 * same before storing, and the tags lose their square brackets and double quotes in both the
 * setter and the getter. Logo sizes, price, logo Y value and the four counters are numeric; most
 * other values are stored as strings.
 */
package com.valrerex.openupapp.model;

import android.util.Log;

import java.io.Serializable;

public class ImageData  implements Serializable {

    private String     sourceLink;
    private String     imgMessage;
    private String     imgTags;
    private String     imgDescription;
    private String     imageId;
    private String     logoSourceLink;
    private float      logoWidth;
    private float      logoHeight;
    /**
     * Public as well as reachable through getAdToWhere and setAdToWhere, so it can be changed
     * without the setter.
     */
    public String      adToWhere;
    private String     liked;
    private String     trending;
    private String     imagePurchased;
    private String     contentType;
    private int        basePrice;
    private int        logoYValue;
    /**
     * share, whatsappshare, likes and views are plain int counters that start at 0 and have no
     * increment helpers; callers read them, add to them and set them back.
     */
    private int share;

    private int whatsappshare;

    private int likes;

    private int views;

    /**
     * x, y, ioiWidth, ioiHeight and ioiSourceLink are Strings, so any numeric use needs parsing by
     * the caller.
     */
    private String x;

    private String y;

    private String ioiWidth;

    private String ioiHeight;

    private String ioiSourceLink;

    private String overLayedImage;

    private String thumbNailSourceLink;

    private String sunRise;

    public String getSunRise() {
        return sunRise;
    }

    public void setSunRise(String sunRise) {
        this.sunRise = sunRise;
    }

    public String getThumbNailSourceLink() {
        return thumbNailSourceLink;
    }

    public void setThumbNailSourceLink(String thumbNailSourceLink) {
        this.thumbNailSourceLink = thumbNailSourceLink;
    }

    public String getOverLayedImage() {
        return overLayedImage;
    }

    public void setOverLayedImage(String overLayedImage) {
        this.overLayedImage = overLayedImage;
    }

    public String getIoiSourceLink() {
        return ioiSourceLink;
    }

    public void setIoiSourceLink(String ioiSourceLink) {
        this.ioiSourceLink = ioiSourceLink;
    }

    public String getIoiWidth() {
        return ioiWidth;
    }

    public void setIoiWidth(String ioiWidth) {
        this.ioiWidth = ioiWidth;
    }

    public String getIoiHeight() {
        return ioiHeight;
    }

    public void setIoiHeight(String ioiHeight) {
        this.ioiHeight = ioiHeight;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getWhatsappshare() {
        return whatsappshare;
    }

    public void setWhatsappshare(int whatsappshare) {
        this.whatsappshare = whatsappshare;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getLogoYValue() {
        return logoYValue;
    }

    public void setLogoYValue(int logoYValue) {
        this.logoYValue = logoYValue;
    }

    public int getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(int basePrice) {
        this.basePrice = basePrice;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getTrending() {
        return trending;
    }

    public void setTrending(String trending) {
        this.trending = trending;
    }

    public String getImagePurchased() {
        return imagePurchased;
    }

    public void setImagePurchased(String imagePurchased) {
        this.imagePurchased = imagePurchased;
    }

    public String getSourceLink() {
        // Rewrites the field itself, not only the returned value, so later reads and serialization
        // see the encoded form. Only spaces are replaced, so "my pic.png" becomes "my%20pic.png",
        // and later calls change nothing more. sourceLink must be set first, because replace is
        // called on it with no null check.
        sourceLink = sourceLink.replace(" ", "%20");
        return sourceLink;
    }

    /**
     * Stores the link unchanged; spaces are encoded only when getSourceLink is first called.
     */
    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public String getImgMessage() {
        return imgMessage;
    }

    public void setImgMessage(String imgMessage) {
        this.imgMessage = imgMessage;
    }

    public String getImgTags() {
        // Logs the stored value at error level before any stripping.
        Log.e(TAG, "getImgTags: "+this.imgTags);
        // Null is returned as it is. Otherwise the three replacements repeat the setter's
        // stripping, which changes nothing for a value set through setImgTags.
        if (imgTags!=null) {
            imgTags = imgTags.replace("[","");
            imgTags = imgTags.replace("]","");
            imgTags = imgTags.replace("\"","");
        }
        return imgTags;
    }

    public void setImgTags(String imgTags) {
        // Strips every [, ] and double quote, so ["a","b"] becomes a,b and the commas stay. Unlike
        // the getter, this calls replace on the argument with no null check, so imgTags must not
        // be null here.
        this.imgTags = imgTags.replace("[","").replace("]","").replace("\"","");
    }

    public String getImgDescription() {
        return imgDescription;
    }

    public void setImgDescription(String imgDescription) {
        this.imgDescription = imgDescription;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String id) {
        this.imageId = id;
    }

    public String getLogoSourceLink() {
        return logoSourceLink;
    }

    public void setLogoSourceLink(String logoSourceLink) {
        // Encodes spaces before storing, while getSourceLink encodes on read. logoSourceLink must
        // not be null.
        logoSourceLink = logoSourceLink.replace(" ", "%20");
        this.logoSourceLink = logoSourceLink;
    }

    public float getLogoWidth() {
        return logoWidth;
    }

    public void setLogoWidth(float logoWidth) {
        this.logoWidth = logoWidth;
    }

    public float getLogoHeight() {
        return logoHeight;
    }

    public void setLogoHeight(float logoHeight) {
        this.logoHeight = logoHeight;
    }

    public String getAdToWhere() {
        return adToWhere;
    }

    public void setAdToWhere(String adToWhere) {
        this.adToWhere = adToWhere;
    }

    /**
     * Log tag used by getImgTags; static, so it is not part of the serialized state.
     */
    private static final String TAG = "ImageData";
}
