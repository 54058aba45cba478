/*
 * Runs one Google Play in-app purchase inside a transparent Activity, for the product and order
 * held in Config's pay info. onCreate calls initBilling, whose setup callback queries inventory;
 * mGotInventoryListener clears or re-reports any purchase already owned for that product and then
 * calls toBuyGooglepay to launch the purchase flow. The result comes back through
 * onActivityResult, which hands it to IabHelper (which calls mPurchaseFinishedListener), stores it
 * with PayInfoOrder and posts it to the notify URL with GmHttpManager, consuming it once the post
 * succeeds. Reports that could not be delivered stay in PayInfoOrder and are handed to
 * PayFailedService. All listeners share mHelper and return early once onDestroy has set it to
 * null.
 */
package com.cynedex.wydsf.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.googleutil.IabHelper;
import com.cynedex.wydsf.sdk.googleutil.IabResult;
import com.cynedex.wydsf.sdk.googleutil.Inventory;
import com.cynedex.wydsf.sdk.googleutil.Purchase;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.manager.CallBackManager;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;
import com.cynedex.wydsf.sdk.model.PayNotify;
import com.cynedex.wydsf.sdk.util.PayFailedService;
import com.cynedex.wydsf.sdk.util.PayInfoOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {

    private String TAG = "PayActivity";

    // The helper object
    private IabHelper mHelper;

    // request code for the purchase flow
    static final int RC_REQUEST = 1001;

    // 判断服务连接是否成功,成功后才能进行正常的操作
    boolean iap_is_ok = false;

    private String purchaseId = "";

    private boolean initSucc = false;

    /**
     * Passed to the IabHelper constructor in initBilling.
     */
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // 查询库存完成后的回调，来自 mHelper.queryInventoryAsync 调用
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after initBilling's inventory query. It handles a purchase already owned for the
        // configured product before a new purchase flow is launched.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            SDKLog.i(TAG, "查询库存完成.");
            // mHelper is null once onDestroy has run, so a late callback does nothing.
            if (mHelper == null) return;

            if (result.isFailure()) {
                SDKLog.e(TAG, "查询库存失败: " + result);
                SDKLog.e(TAG, "查询库存失败: getPurchaseId" + Config.getInstance().getmPayInfo().getPurchaseId() );

                // Returning here skips toBuyGooglepay, so no purchase flow starts after a failed
                // query and the activity stays open.
                return;
            } else {
                SDKLog.i(TAG, "查询库存成功." + result);
                Purchase currentPurchase = inventory.getPurchase(Config.getInstance().getmPayInfo().getPurchaseId());

                if (currentPurchase != null) {
                    if (inventory.hasPurchase(Config.getInstance().getmPayInfo().getPurchaseId())) {


                        List<PayNotify> list = PayInfoOrder.doGetNotifyFailed();
                        // An index of -1 means PayInfoOrder holds no undelivered report for this
                        // product, so the owned purchase is consumed, which lets the same product
                        // be bought again.
                        if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) == -1) {//没有失败的消息通知


                            try {
                                mHelper.consumeAsync(currentPurchase, mConsumeFinishedListener);
                                toBuyGooglepay();
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                                SDKLog.e(TAG, "Error consuming gas. Another async operation in progress.");
                            }
                        } else {
                            // Looks up the same index as the check above; it is not -1 on this
                            // path, so list.get gets a stored entry.
                            final PayNotify payNotify = list.get(PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()));
                            // Resends the stored report only when it belongs to the product now
                            // being bought.
                            if (payNotify.getPurchaseId().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {

                                // Resends the stored response code, purchase data and signature to
                                // the pay info's notify URL.
                                GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), payNotify.getResponseCode(), payNotify.getPurchaseData(), payNotify.getDataSignature(), new HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        SDKLog.e(TAG, "查询onSuccess    " + result);
                                        // Marks the stored report as delivered before consuming,
                                        // so it is not resent later.
                                        PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());
                                        try {
                                            mHelper.consumeAsync(payNotify.getPurchase(), mConsumeFinishedListener);
                                            toBuyGooglepay();
                                        } catch (IabHelper.IabAsyncInProgressException e) {
                                            e.printStackTrace();
                                            SDKLog.e(TAG, "Error consuming gas. Another async operation in progress.");
                                        }
                                    }

                                    @Override
                                    public void onFail(String result) {
                                        SDKLog.e(TAG, "查询onFail    " + result);
                                        // The retry service starts only while the report is still
                                        // stored as undelivered.
                                        if(PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) != -1){
                                            Intent startIntent = new Intent(GMSDK.getActivity(), PayFailedService.class);
                                            startService(startIntent);
                                            return;
                                        }
                                    }
                                });
                            }

                        }

                    }
                }

            }

            SDKLog.i(TAG, "初始库存查询完成；启用主用户界面.");
            // Reached after a successful query whether or not an owned purchase was found.
            toBuyGooglepay();
        }
    };

    // 完成购买后回调
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by IabHelper once handleActivityResult in onActivityResult has parsed the
        // purchase result.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SDKLog.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit. 如果我们在这期间被处理掉，退出
            if (mHelper == null) return;

            if (result.isFailure()) {
                // For response code 7 it shows a toast, tries to consume the returned purchase,
                // and when no purchase object came back falls back to a stored undelivered report
                // for this product.
                if (result.getResponse() == 7) {
                    ToastHelper.toast(PayActivity.this, "商品正在快马加鞭运来~~");

                    SDKLog.d(TAG, "商品未消耗");
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                    }
                    if (purchase == null) {
                        List<PayNotify> list = PayInfoOrder.doGetNotifyFailed();
                        // With no stored report for this product it returns here, so the closing
                        // toast below is not shown.
                        if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) == -1) {//没有失败的消息通知

                            try {
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                            }
                            return;
                        }
                        final PayNotify payNotify = list.get(PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()));
                        if (payNotify.getPurchaseId().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {

                            // Same resend as in mGotInventoryListener: post the stored data to the
                            // notify URL, then mark it delivered and consume the stored purchase.
                            GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), payNotify.getResponseCode(), payNotify.getPurchaseData(), payNotify.getDataSignature(), new HttpRequestCallback() {

                                @Override
                                public void onSuccess(String result) {
                                    SDKLog.e(TAG, "购买完成onSuccess    " + result);
                                    try {
                                        PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());

                                        mHelper.consumeAsync(payNotify.getPurchase(), mConsumeFinishedListener);
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                                    }
                                }

                                @Override
                                public void onFail(String result) {
                                    SDKLog.e(TAG, "购买完成onFail    " + result);
                                    // Unlike the other onFail handlers, this one starts
                                    // PayFailedService without checking that the report is still
                                    // stored.
                                    Intent startIntent = new Intent(GMSDK.getActivity(), PayFailedService.class);
                                    startService(startIntent);
                                }
                            });
                        }
                    }
                    // Shown right after the resend has been started, before its reply arrives.
                    ToastHelper.toast(GMSDK.getActivity(), "商品未消耗~");
                } else if (result.getResponse() == IabHelper.IABHELPER_VERIFICATION_FAILED) {
                    SDKLog.i("MyLog1", "购买完成.");
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    // af_revenue is filled with the product id from the pay info.
                    eventValues.put("af_revenue", Config.getInstance().getmPayInfo().getPurchaseId());
                    eventValues.put("af_content_type", "category_a");
                    eventValues.put("af_content_id", purchase.getOrderId());
                    eventValues.put("af_currency", "CNY");
                    AppsFlyerLib.getInstance().trackEvent(PayActivity.this, "af_purchase", eventValues);
                    // The developer payload is the order id that toBuyGooglepay passed as extra
                    // data, so the callback gets back the caller's order id.
                    CallBackManager.makeCallBack(GMActionCode.ACTION_PAY_SUCC, purchase.getDeveloperPayload());
                    SDKLog.e(TAG, purchase.getOriginalJson());

                    if (purchase.getSku().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                        SDKLog.i(TAG, "购买的是:" + purchase.getSku());
                        SDKLog.e(TAG, "setmPurchase + " + purchase);
                        // The saved purchase is what onActivityResult passes to
                        // PayInfoOrder.doPaySucc and later consumes after a successful post.
                        Config.getInstance().setmPurchase(purchase);
                    }
                }
                // Every failure path that reaches this line returns, whatever its response code.
                Log.e(TAG, "Error purchasing: " + result);
                return;
            } else if (result.getResponse() == IabHelper.IABHELPER_VERIFICATION_FAILED) {
                SDKLog.i("MyLog1", "购买完成.");
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_revenue", Config.getInstance().getmPayInfo().getPurchaseId());
                eventValues.put("af_content_type", "category_a");
                eventValues.put("af_content_id", purchase.getOrderId());
                eventValues.put("af_currency", "CNY");
                AppsFlyerLib.getInstance().trackEvent(PayActivity.this, "af_purchase", eventValues);
                CallBackManager.makeCallBack(GMActionCode.ACTION_PAY_SUCC, purchase.getDeveloperPayload());
                SDKLog.e(TAG, purchase.getOriginalJson());

                if (purchase.getSku().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                    SDKLog.i(TAG, "购买的是" + purchase.getSku());
                    Config.getInstance().setmPurchase(purchase);
                }
            }

        }
    };

    // 消耗完成后的回调
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; consuming changes no state in this activity.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SDKLog.i(TAG, "消耗完。购买（Purchase）： " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            if (result.isSuccess()) {
                SDKLog.i(TAG, "消费成功。Provisioning.");
            } else {
                SDKLog.e(TAG, "Error while consuming: " + result);
            }
        }
    };

    // We need to update the message in UI after pay flow over.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    finish();
                    break;
                // Message 1 is sent by toBuyGooglepay when launching the purchase flow throws.
                case 1:
                    Toast.makeText(PayActivity.this, "无法完成谷歌支付", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window leaves only the Play purchase screen visible over the calling
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Starts the async chain setup, then inventory query, then toBuyGooglepay; nothing else
        // launches the purchase.
        initBilling();

    }

    /**
     * Launches the purchase flow for the configured product with RC_REQUEST, so onActivityResult
     * can tell its result apart, and with the order id as developer payload. mHelper must already
     * be set up by initBilling.
     */
    public void toBuyGooglepay() {
        SDKLog.i(TAG, "开始购买");
        String extraDataStr = Config.getInstance().getmPayInfo().getOrderId();
        try {
            mHelper.launchPurchaseFlow(this, Config.getInstance().getmPayInfo().getPurchaseId(), RC_REQUEST,
                    mPurchaseFinishedListener, extraDataStr);
        } catch (Exception e) {
            // Any exception, including another async call still running in IabHelper, queues the
            // toast message and closes the activity; the queued toast still shows after finish.
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
            finish();
        }

    }

    // 当购买流程结束时，与google play的交互返回购买生成的数据。
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After onDestroy the helper is gone and the result is dropped.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        try {
            // IabHelper parses results for its own request code and calls
            // mPurchaseFinishedListener; other codes are passed back to the superclass.
            if (!mHelper.handleActivityResult(requestCode, resultCode, intent)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, intent);
            } else {
                SDKLog.i("MyLog1", "onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Independent of IabHelper's handling, the raw purchase extras are read here again and
        // reported to the server.
        if (requestCode == RC_REQUEST && intent != null) {
            // Defaults to 0 when the extra is missing.
            int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
            SDKLog.i("ULogUtil1", "responseCode：： " + responseCode);
            SDKLog.i("ULogUtil1", "purchaseData：： " + purchaseData);
            SDKLog.i("ULogUtil1", "dataSignature：： " + dataSignature);

            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Stores the purchase as an undelivered report before posting, so a failed
                    // post can be resent later by PayFailedService or the listeners above. The
                    // purchase comes from Config, set by mPurchaseFinishedListener when it took
                    // one of its reporting branches.
                    PayInfoOrder.doPaySucc(responseCode, purchaseData, dataSignature, Config.getInstance().getmPayInfo().getPurchaseId(), Config.getInstance().getmPurchase());

                    SDKLog.e(TAG, "doPaySucc... " + PayInfoOrder.doGetNotifyFailed().toString());

                    // Parsing first means malformed purchase data throws before the post is sent
                    // and takes the ACTION_PAY_FAILED path below.
                    JSONObject jo = new JSONObject(purchaseData);
                    GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), responseCode, purchaseData, dataSignature, new HttpRequestCallback() {

                        @Override
                        public void onSuccess(String result) {
                            SDKLog.e(TAG, "ResultonSuccess    " + result);

                            // Clears the stored report so it is not resent.
                            PayInfoOrder.doNotifySucc(purchaseData, dataSignature);
                            SDKLog.e(TAG, "getmPurchase + " + Config.getInstance().getmPurchase().toString());
                            // Looper.prepare gives the callback's thread a message queue for
                            // consumeAsync; it throws if that thread already has a Looper, and
                            // Looper.loop then keeps the thread running that queue.
                            Looper.prepare();
                            try {
                                mHelper.consumeAsync(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                SDKLog.e(TAG, "Error consuming gas. Another async operation in progress.");
                            }
                            Looper.loop();
                        }

                        @Override
                        public void onFail(String result) {
                            SDKLog.e(TAG, "ResultononFail    " + result);

                            // Starts the retry service only while the report is still stored as
                            // undelivered.
                            if(PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) != -1){
                                Intent startIntent = new Intent(GMSDK.getActivity(), PayFailedService.class);
                                startService(startIntent);
                                return;
                            }
                        }
                    });
                    // The product id is read only for the console message.
                    String productId = jo.getString("productId");
                    System.out.println("You have bought the " + productId + ". Excellent choice,adventurer!");
                } catch (JSONException e) {
                    // Only a JSON parse failure reaches the caller as ACTION_PAY_FAILED; a failed
                    // post is left to the retry service.
                    CallBackManager.makeCallBack(GMActionCode.ACTION_PAY_FAILED, "pay failed");
                    Log.i("ULogUtil1", "Failed to parse purchase data.");
                    System.out.println("Failed to parse purchase data.");
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            try {
                // Releases IabHelper's connection to the billing service; errors while doing so
                // are only printed.
                mHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Setting null is what makes every listener and onActivityResult stop early after
        // destruction.
        mHelper = null;

    }

    // 初始化谷歌支付 Enables in-app billing with a public key.
    public void initBilling() {
        // Each call builds a fresh helper, replacing any earlier one without disposing it.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "初始化完成.");
                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing:初始化失败 " + result);
                    // A failed setup stops here, so no inventory query or purchase flow follows
                    // and the activity stays open.
                    return;
                }
                iap_is_ok = true;
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // 库存异步查询
                Log.i(TAG, "Google初始化成功.");
                if (iap_is_ok) {

                    try {
                        // Completion goes to mGotInventoryListener, which ends by calling
                        // toBuyGooglepay.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // If another async operation is running, only a stack trace is printed and
                        // no purchase flow is launched.
                        e.printStackTrace();
                    }

                } else {
                    Log.i(TAG, "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                }
            }

        });
    }

}
