/*
 * Holds one group listing as six strings: name, city, price, link, purchase status and id. All are
 * fixed in the constructor, which takes the id last, and there are no setters, so code outside the
 * package must build a new instance to show a new purchase status.
 */
package com.valrerex.openupapp.model;

public class WhatsAppGroupData {

    String groupName;
    String groupCity;
    String groupPrice;
    String groupLink;
    String purchaseStatus;
    String groupId;

    public WhatsAppGroupData(String groupName, String groupCity, String groupPrice, String groupLink, String purchaseStatus, String groupId) {
        this.groupName = groupName;
        this.groupCity = groupCity;
        this.groupPrice = groupPrice;
        this.groupLink = groupLink;
        this.purchaseStatus = purchaseStatus;
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupCity() {
        return groupCity;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public String getGroupLink() {
        return groupLink;
    }

    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    public String getGroupId() {
        return groupId;
    }
}
