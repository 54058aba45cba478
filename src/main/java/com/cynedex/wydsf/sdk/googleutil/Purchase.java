package com.cynedex.wydsf.sdk.googleutil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: its JSON (INAPP_PURCHASE_DATA) and the
 * signature over that JSON. Only strings are kept, so PayNotify can store it.
 */
public class Purchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken", o.optString("token"));
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /** The purchase token, which consuming the purchase hands back to the service. */
    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
