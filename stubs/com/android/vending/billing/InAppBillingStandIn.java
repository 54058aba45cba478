// Stand-in for the Play Store's billing service: answers UNPAID (billing supported, nothing owned,
// a buy intent nothing on this host answers, consuming an unowned item refused). Tests may subclass it to answer paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    private static final String TAG = "InAppBillingStandIn";
    private final Context context;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
        // Gives the same answer for every version and type, whereas the Play service answers
        // according to both.
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent " + sku + " payload " + developerPayload);
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Type and continuation token are ignored and nothing is ever listed, whereas the Play
        // service returns what the account owns.
        Log.i(TAG, "getPurchases " + type + ": none owned");
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase " + purchaseToken + ": not owned");
        return 8;
    }
}
