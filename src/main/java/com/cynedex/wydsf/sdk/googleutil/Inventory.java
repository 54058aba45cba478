package com.cynedex.wydsf.sdk.googleutil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The purchases the billing service says the user owns, by SKU, in the order the service listed them. */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /** Never null; empty when nothing is owned or the query failed. */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }
}
