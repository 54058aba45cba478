package com.cynedex.wydsf.sdk.model;

import com.cynedex.wydsf.sdk.googleutil.Purchase;

import java.io.Serializable;

/**
 * A paid purchase whose notification the SDK server has not yet accepted; SerializeUtils keeps
 * these in a file. It carries the notify address in force when it was stored, so a retry posts it
 * to that address.
 */
public class PayNotify implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int responseCode;
    private final String purchaseData;
    private final String dataSignature;
    private final String purchaseId;
    private final Purchase purchase;
    private final String notifyUrl;

    public PayNotify(int responseCode, String purchaseData, String dataSignature, String purchaseId,
                     Purchase purchase, String notifyUrl) {
        this.responseCode = responseCode;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.purchaseId = purchaseId;
        this.purchase = purchase;
        this.notifyUrl = notifyUrl;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    @Override
    public String toString() {
        return "PayNotify{purchaseId=" + purchaseId + ", notifyUrl=" + notifyUrl + "}";
    }
}
