package com.cynedex.wydsf.sdk.util;

import android.text.TextUtils;

import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.googleutil.Purchase;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;
import com.cynedex.wydsf.sdk.model.PayNotify;
import com.cynedex.wydsf.sdk.model.Payinfo;
import com.gm88.gmutils.SDKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored pay notifications (kept by SerializeUtils, newest first, one per purchase id): paid
 * purchases whose notification the SDK server has not accepted yet. Callers run on the main thread
 * and on the HTTP worker threads, so every access holds the class lock.
 */
public class PayInfoOrder {
    private static final String TAG = "PayInfoOrder";

    /**
     * Stores a paid purchase with the notify address in force: the current Payinfo's, or else the one
     * already stored for that purchase id.
     */
    public static synchronized void doPaySucc(int responseCode, String purchaseData, String dataSignature,
                                              String purchaseId, Purchase purchase) {
        Payinfo payinfo = Config.getInstance().getmPayInfo();
        String notifyUrl = payinfo == null ? null : payinfo.getNotify_url();
        int position = dogetNotifyFailedPosition(purchaseId);
        if (TextUtils.isEmpty(notifyUrl) && position != -1) {
            notifyUrl = list().get(position).getNotifyUrl();
        }
        SerializeUtils.getInstance().savePayNotify(
                new PayNotify(responseCode, purchaseData, dataSignature, purchaseId, purchase, notifyUrl));
    }

    /** A copy of the stored notifications, newest first; never null. */
    public static synchronized List<PayNotify> doGetNotifyFailed() {
        return new ArrayList<>(list());
    }

    /** The index of the notification stored for that purchase id, or -1. */
    public static synchronized int dogetNotifyFailedPosition(String purchaseId) {
        List<PayNotify> list = list();
        for (int i = 0; i < list.size(); i++) {
            if (purchaseId != null && purchaseId.equals(list.get(i).getPurchaseId())) {
                return i;
            }
        }
        return -1;
    }

    /** The server accepted this notification: it is removed from the store. */
    public static synchronized void doNotifySucc(String purchaseData, String dataSignature) {
        List<PayNotify> list = list();
        for (int i = list.size() - 1; i >= 0; i--) {
            PayNotify notify = list.get(i);
            if (TextUtils.equals(purchaseData, notify.getPurchaseData())
                    && TextUtils.equals(dataSignature, notify.getDataSignature())) {
                list.remove(i);
            }
        }
        SerializeUtils.getInstance().savePayNotifyListToFile(list);
    }

    /** Posts the notifications stored for these SKUs; each one the server accepts is removed. */
    public static void doNotifySucc(List<String> skus) {
        for (PayNotify notify : doGetNotifyFailed()) {
            if (skus.contains(notify.getPurchaseId())) {
                post(notify, null);
            }
        }
    }

    /** Empties the store: the list and the file alike. */
    public static synchronized void doDeleteAll() {
        list().clear();
        SerializeUtils.getInstance().deleteFile();
    }

    /** Posts one notification to its own address; removes it when accepted; then runs done. */
    static void post(final PayNotify notify, final Runnable done) {
        GmHttpManager.doPostPaySucc(notify.getNotifyUrl(), notify.getResponseCode(), notify.getPurchaseData(),
                notify.getDataSignature(), new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        SDKLog.d(TAG, "notify accepted: " + notify);
                        doNotifySucc(notify.getPurchaseData(), notify.getDataSignature());
                        if (done != null) done.run();
                    }

                    @Override
                    public void onFail(String result) {
                        SDKLog.w(TAG, "notify refused, kept: " + notify + " " + result);
                        if (done != null) done.run();
                    }
                });
    }

    private static List<PayNotify> list() {
        return SerializeUtils.getInstance().getPayNotifyList();
    }
}
