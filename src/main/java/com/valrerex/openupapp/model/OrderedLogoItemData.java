/*
 * Records one logo order as strings: the design id and type, a preview and a final logo URL, the
 * amount and the order status. The constructor takes them in that order, except that the design
 * type comes last, and after that they are read only through getters.
 */
package com.valrerex.openupapp.model;

public class OrderedLogoItemData {

    String designId;
    String previewLogoUrl;
    String finalLogoUrl;
    String amount;
    String orderStatus;
    String designType;

    public OrderedLogoItemData(String designId, String previewLogoUrl, String finalLogoUrl, String amount, String orderStatus, String designType) {
        this.designId = designId;
        this.previewLogoUrl = previewLogoUrl;
        this.finalLogoUrl = finalLogoUrl;
        this.amount = amount;
        this.orderStatus = orderStatus;
        this.designType = designType;
    }

    public String getPreviewLogoUrl() {
        return previewLogoUrl;
    }

    public String getFinalLogoUrl() {
        return finalLogoUrl;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getDesignId() {
        return designId;
    }

    public String getDesignType() {
        return designType;
    }
}
