package com.cynedex.wydsf.sdk.model;

/**
 * The purchase in progress: the Google Play product, the SDK order id (the purchase's developer
 * payload) and the address its pay notification is posted to.
 */
public class Payinfo {
    private String purchaseId;
    private String orderId;
    private String notify_url;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
}
