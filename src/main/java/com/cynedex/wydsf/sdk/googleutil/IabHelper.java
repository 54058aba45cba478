/*
 * Usage order: construct the helper with the app's key, call startSetup and wait for a successful
 * result. Only then may queryInventoryAsync, consumeAsync or launchPurchaseFlow run. Each one
 * refuses to start with IllegalStateException before setup, and with IabAsyncInProgressException
 * while mAsyncOperation names another operation. Query and consume capture the bound service and
 * work on a new thread, then finishOnMain clears the operation and calls the listener. A purchase
 * flow stores its request code and listener, and handleActivityResult closes it once the activity
 * passes on the buy screen's result; dispose unbinds the service.
 */
package com.cynedex.wydsf.sdk.googleutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.gm88.gmutils.SDKLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Google Play billing service (in-app billing API 3, one-time products): binds it, checks
 * support, lists owned purchases, starts a purchase and consumes purchases. Every purchase is checked
 * against the app's public key (SHA1withRSA over the purchase JSON).
 * One asynchronous operation at a time; the work runs on a worker thread and the listener on the main
 * thread. A purchase flow lasts until its result reaches handleActivityResult.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    // Billing service response codes
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // The helper's own result codes
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Thrown when an asynchronous operation is started while another one still runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context, used for binding and for the package name sent with every service
     * call.
     */
    private final Context mContext;
    /**
     * Base64 X.509 public key; verifyPurchase decodes it on every check.
     */
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    /**
     * Volatile because worker threads and the main thread both read it, and onServiceDisconnected
     * sets it to null.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported answered OK. checkSetupDone reads it before each
     * operation, and dispose clears it.
     */
    private volatile boolean mSetupDone = false;

    /** Name of the running asynchronous operation, null while none runs. */
    private String mAsyncOperation;

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow waits for its result. Together with mRequestCode, it
     * lets handleActivityResult recognise its own results.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app products. The listener hears
     * 0 when billing can be used, 3 (billing unavailable) when the service can't be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The connection callbacks arrive after bindService returns, so a successful setup is
        // reported from here rather than from within startSetup.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // A binder that yields no service is reported like an unbindable service, with
                // code 3.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                mService = service;
                IabResult result;
                try {
                    int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        // The flag is set before the listener runs, so the listener can start a
                        // query straight away.
                        mSetupDone = true;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };

        // The explicit package limits the bind to the Play Store's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // On a failed bind, the listener hears 3 synchronously inside startSetup, and no
        // connection is kept.
        if (!bound) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Lists the owned in-app purchases; on failure the listener still gets an (empty) Inventory. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("queryInventory");
        // Captured once, so the worker keeps using this service even if onServiceDisconnected
        // clears the field meanwhile.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying owned items.");
                }
                final IabResult r = result;
                // On any failure the listener gets an empty Inventory, never a partly filled one.
                final Inventory inv = result.isSuccess() ? inventory : new Inventory();
                logDebug("Query inventory finished: " + r + ", owned " + inv.getAllOwnedSkus());
                finishOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        }, "IabHelper-queryInventory").start();
    }

    /**
     * Adds each verified owned purchase from every page to inventory, and returns the first
     * failure it meets.
     */
    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        // Owned items come in pages. Each answer may carry a continuation token for the next
        // getPurchases call, and an empty or missing token ends the loop.
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            if (owned == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "getPurchases() returned nothing.");
            }
            // A missing code counts as OK; see responseCode.
            int response = responseCode(owned.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Both lists must be present and pair up one to one, with data i matching signature i.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "getPurchases() answer lacks the purchase lists.");
            }
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
                // A single bad signature fails the whole query; the caller then discards the
                // purchases added so far.
                if (!verifyPurchase(data.get(i), signatures.get(i))) {
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                }
                inventory.addPurchase(purchase);
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Consumes a purchase, so that its SKU can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // A null purchase, or one without a token, fails with -1007 without calling the
                // service. The listener still gets the purchase as it was passed.
                String token = purchase == null ? null : purchase.getToken();
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "No purchase token to consume: " + purchase);
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
                    }
                }
                final IabResult r = result;
                logDebug("Consume finished: " + r);
                finishOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    /**
     * Asks the service for the buy screen of the SKU and starts it for a result with the request code;
     * the operation ends when that result is passed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A missing bundle counts as -1002, and a missing code counts as OK.
            int response = buyIntentBundle == null ? IABHELPER_BAD_RESPONSE : responseCode(buyIntentBundle.get(RESPONSE_CODE));
            PendingIntent pendingIntent = response == BILLING_RESPONSE_RESULT_OK
                    ? (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT") : null;
            if (pendingIntent != null) {
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The operation stays open here and ends only in handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // Example: the service answers 0 but the bundle has no BUY_INTENT, which gives -1002.
            // A non-zero answer from the service is passed on unchanged.
            failure = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Unable to buy item " + sku);
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Cleared in case it was stored before startIntentSenderForResult threw, so a later result
        // is not taken for this failed flow.
        mPurchaseListener = null;
        final IabResult r = failure;
        logDebug("Purchase flow failed: " + r);
        finishOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(r, null);
            }
        });
    }

    /**
     * Hands the buy screen's result to the purchase flow's listener (on the calling, main, thread).
     * Returns false when the result does not belong to a purchase flow of this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or results arriving when no flow waits, are left to
        // the caller.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared first, so a second delivery of the same result is ignored.
        mPurchaseListener = null;

        Purchase purchase = null;
        IabResult result;
        // The checks run in this order: cancel, other result codes, missing data, the service's
        // code, missing fields, then the signature.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response " + resultCode);
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else {
            // The code is read from the extras as an Object, so a missing code counts as OK and a
            // long value is accepted.
            int response = responseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase result lacks purchase data or signature.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = verifyPurchase(purchaseData, dataSignature)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase finished: " + result + ", purchase: " + purchase);
        // The operation ends before the listener runs, so the listener can start the next one,
        // such as consumeAsync.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Unbinds the billing service; the helper can't be used afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        // Cleared first, so checkSetupDone refuses any new operation.
        mSetupDone = false;
        // A connection is left to unbind only after a successful bind.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized with flagEndAsync, so the check and the set happen as one step.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    /** On the main thread: ends the running operation, then calls its listener. */
    private void finishOnMain(final Runnable callListener) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                // Ending the operation before the listener runs lets the listener start another
                // one straight away.
                flagEndAsync();
                callListener.run();
            }
        };
        // When already on the main thread, the listener runs at once inside the caller; otherwise
        // it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            mMainHandler.post(finish);
        }
    }

    /** The service leaves RESPONSE_CODE out on success, and some versions send it as a long. */
    private static int responseCode(Object code) {
        // Example: null gives 0, a Long of 5 gives 5 through intValue, and a String gives -1002.
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /** SHA1withRSA check of the purchase JSON against the public key; an unreadable key or signature fails. */
    private boolean verifyPurchase(String purchaseData, String dataSignature) {
        try {
            // The key is decoded and rebuilt on each call. Any exception on the way, such as bad
            // Base64 or a bad key, ends in false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(purchaseData.getBytes("UTF-8"));
            // The Base64 signature is checked against the UTF-8 bytes of the exact purchase JSON.
            if (sig.verify(Base64.decode(dataSignature, Base64.DEFAULT))) {
                return true;
            }
            SDKLog.e(TAG, "Signature verification failed: signature does not match the purchase data.");
        } catch (Exception e) {
            SDKLog.e(TAG, "Signature verification failed: " + e);
        }
        return false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            SDKLog.d(TAG, msg);
        }
    }
}
