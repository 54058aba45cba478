/*
 * Hosts the login screens and runs Google Play billing recovery before showing them. onCreate
 * starts the Facebook SDK and begins IabHelper setup. When setup succeeds, the inventory query
 * reports every owned purchase through PayInfoOrder. dopaybegin then reconciles those SKUs with
 * locally stored failed notifications, consumes owned purchases absent from the file, and starts
 * PayFailedService if failures remain. Only after that is LoginFragment or SpecialLoginFragment
 * added, chosen by whether saved users exist. If setup fails, only a toast appears and no fragment
 * is added from this path.
 */
package com.cynedex.wydsf.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.cynedex.wydsf.R;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.googleutil.IabHelper;
import com.cynedex.wydsf.sdk.googleutil.IabResult;
import com.cynedex.wydsf.sdk.googleutil.Inventory;
import com.cynedex.wydsf.sdk.googleutil.Purchase;
import com.cynedex.wydsf.sdk.manager.FileUserInfoManager;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;
import com.cynedex.wydsf.sdk.model.PayNotify;
import com.cynedex.wydsf.sdk.util.PayFailedService;
import com.cynedex.wydsf.sdk.util.PayInfoOrder;

import java.util.ArrayList;
import java.util.List;


public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /*********************************************** GOOGLE*********************************************************************/
    static final int RC_REQUEST = 1001;
    /***
     * iap 是否初始化成功
     */
    boolean iap_is_ok = false;
    int notify_code = 0;
    /**
     * Set to null in onDestroy; every billing callback checks it for null and returns, so late
     * results after destruction are ignored.
     */
    private IabHelper mHelper;
    /**
     * Google Play 公钥
     */
    String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhWhJv0Ssbv3KYiUazTf21MltaxJ+86C4qSA9ox3U0Hofx9UjDUVlzUoaLrGuTxh+hFIU/90LDB3sBf0KjA20CVLcEyu7ESEBxpZ9fi0xhglw7UfLU6un5W7UCDXOdHPjXfVJv67J9Pv++/yvtJOHFHMafROaA8HlyBM8hr1u42XWpHC8G2lI3F0/iYouVdM8sxnR3MamaHn3E4SQDRc5nDnu3he3KXDHioe6niQCkvTyfhsLRIObrNTKswUTBFd22U92vTZGdHDbIU2JQ/+4OVJhzwEGI52qcptXV7izSWajwSgyX5zh1sBAIGbL2NFIRgHEIxpzYu0wa3hr32N7CQIDAQAB";


    /**
     * Listener that's called when we finish querying the items and subscriptions
     * we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            SDKLog.i(TAG, "查询库存完成.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {

                SDKLog.e(TAG, "查询库存失败: " + result);
                // A failed query still goes through dopaybegin so the login fragment is shown
                // anyway.
                dopaybegin(inventory);
                return;
            }
            SDKLog.i(TAG, "查询库存成功." + result);

            if (inventory.getAllOwnedSkus() != null) {
                for (int i = 0; i < inventory.getAllOwnedSkus().size(); i++) {
                    Purchase purchase = inventory.getPurchase(inventory.getAllOwnedSkus().get(i));
                    SDKLog.e(TAG, "purchase  getOriginalJson  " + purchase.getOriginalJson());
                    SDKLog.e(TAG, "purchase  getSignature  " + purchase.getSignature());
                    // Every owned SKU is reported to PayInfoOrder as a success, with the
                    // purchase's JSON and signature, before any reconciliation or consumption
                    // happens.
                    PayInfoOrder.doPaySucc(0, purchase.getOriginalJson(), purchase.getSignature(), inventory.getAllOwnedSkus().get(i), purchase);

                }
            }


            dopaybegin(inventory);

            SDKLog.i(TAG, "初始库存查询完成；启用主用户界面.");

        }
    };
    /**
     * consume回调
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; any purchase that fails to consume stays owned and is seen again
        // by the next inventory query.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SDKLog.i(TAG, "消耗完。购买（Purchase）： " + purchase + ", result: " + result);

            // 如果我们在此之前被清理掉了就退出
            if (mHelper == null) return;

            if (result.isSuccess()) {
                SDKLog.i(TAG, "消费成功。Provisioning.");
            } else {
                SDKLog.e(TAG, "Error while consuming: " + result);
            }

        }
    };
    /*********************************************** GOOGLE*********************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The SDK is initialized with the application context before activateApp logs the
        // activation event.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // 记录应用激活事件。
        AppEventsLogger.activateApp(this);
        // Setup is asynchronous, so onCreate returns with no fragment; the login UI is added later
        // from the inventory callback.
        initBilling();


    }

    public void initBilling() {
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    //oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing:初始化失败 " + result);
                    GmHttpManager.logClickEvent("click","Problem setting up in-app billing:初始化失败 " + result);
                    ToastHelper.toast(LoginActivity.this, getResources().getString(R.string.gm_get_google_plugin));
                    return;
                }


                iap_is_ok = true;
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                GmHttpManager.logClickEvent("click","GOOGLEPLAY_INSTALL_SUCCESS");

                // IAB is fully set up. Now, let's get an inventory of stuff we own.

                Log.i(TAG, "Google初始化成功.");
                if (iap_is_ok) {
                    try {
                        // If IabHelper reports another async operation in progress, the exception
                        // is only printed and dopaybegin is not reached.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    GmHttpManager.logClickEvent("click","Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                    Log.i(TAG, "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                }

            }
        });


    }


    /**
     * 处理之前的订单和现在新加的订单
     */
    private void dopaybegin(Inventory inventory) {

        List<String> inventoryList = inventory.getAllOwnedSkus();
        // The stored list of payment notifications not yet delivered; findSkuFromFile turns it
        // into purchase ids for comparison with Google's owned SKUs.
        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
        SDKLog.e(TAG, "payNotifyList --->    " + payNotifyList.toString());
        SDKLog.e(TAG, "allOwnedSkus --->    " + inventoryList.toString());

        //处理通知
        //找出通知里的sku订单号

        List<String> fileskulist = findSkuFromFile(payNotifyList);

        // With no owned SKUs from Google, every stored notification is dropped instead of being
        // compared.
        if (inventoryList == null) {

            //inventoryList 为空--->文件里的全部删掉
            PayInfoOrder.doDeleteAll();
        } else {

            //找出谷歌库存里没有的订单号
            List<String> googledeletelist = needDeleteInGoogle(fileskulist, inventoryList);
            if (googledeletelist != null) {
                //发通知
                PayInfoOrder.doNotifySucc(googledeletelist);
            }

        }


        //跟本地文件对比,返回文件里没有的订单号,需要进行消耗订单处理
        List<String> filedeletelist = needDeleteInFile(findSkuFromFile(PayInfoOrder.doGetNotifyFailed()), inventoryList);

        //循环执行消耗,未消耗成功的情况会再次出现
        for (int i = 0; i < filedeletelist.size(); i++) {

            // The stored list is read again before this comparison, so anything doNotifySucc
            // changed in the file is taken into account. Each owned SKU still missing from the
            // file has its purchase JSON logged as a payment exception and is then consumed.
            GmHttpManager.logPayExceptionEvent(inventory.getPurchase(filedeletelist.get(i)).getOriginalJson());
            doConsumeFinish(inventory.getPurchase(filedeletelist.get(i)), mConsumeFinishedListener);
        }

        // Read once more after notifying and consuming; the retry service starts only when
        // failures are still stored.
        List<PayNotify> newpayNotifyList = PayInfoOrder.doGetNotifyFailed();
        SDKLog.e(TAG, "newpayNotifyList --->    " + newpayNotifyList.toString());
        if (newpayNotifyList != null && newpayNotifyList.size() != 0)
            startService(new Intent(GMSDK.getActivity(), PayFailedService.class));


        SDKLog.d(TAG, FileUserInfoManager.getInstance().getUserList() + "");
        // Only a null user list selects LoginFragment; a non-null list, even an empty one, leads
        // to SpecialLoginFragment.
        if (FileUserInfoManager.getInstance().getUserList() == null) {
             /*初始化添加一开始的fragment*/
            initFragment(new LoginFragment());
        } else {
            initFragment(new SpecialLoginFragment());
        }
    }

    /**
     * Returns the file SKUs that Google no longer lists, in file order with duplicates kept; e.g.
     * file [A, B] and Google [B, C] give [A].
     */
    public static List<String> needDeleteInGoogle(List<String> fileskulist, List<String> googleskulist) {
        List<String> newlist = new ArrayList<String>();
        for (String str : fileskulist) {
            if (!googleskulist.contains(str)) {
                newlist.add(str);
                SDKLog.e(TAG, "googleskulist里没有的是" + "==>" + str);

            }
        }
        return newlist;
    }

    /**
     * The mirror of needDeleteInGoogle: Google SKUs absent from the file, in Google's order; with
     * file [A, B] and Google [B, C] it returns [C].
     */
    public static List<String> needDeleteInFile(List<String> fileskulist, List<String> googleskulist) {
        List<String> newlist = new ArrayList<String>();
        for (String str : googleskulist) {
            if (!fileskulist.contains(str)) {
                newlist.add(str);
                SDKLog.e(TAG, "fileskulist里没有的是" + "==>" + str);
            }
        }
        return newlist;
    }

    /**
     * 从本地文件获取后里的sku
     */
    private List<String> findSkuFromFile(List<PayNotify> payNotifies) {
        // Collects each notification's purchase id in list order; an empty list gives an empty
        // result.
        List<String> skuList = new ArrayList<>();
        for (int i = 0; i < payNotifies.size(); i++) {

            skuList.add(payNotifies.get(i).getPurchaseId());

        }
        return skuList;
    }

    //执行消耗订单
    private void doConsumeFinish(final Purchase purchase, final IabHelper.OnConsumeFinishedListener consumeFinishedListener) {

        // The consume call is posted to the main looper, so it runs on the main thread after
        // dopaybegin returns.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If IabHelper reports another async operation in progress, this purchase is
                    // only logged and left unconsumed.
                    mHelper.consumeAsync(purchase, consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {

                    e.printStackTrace();
                    Log.e(TAG, "Error consuming gas. Another async operation in progress.");

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            try {
                // Exceptions from dispose are only printed so destruction always continues to
                // clear mHelper.
                mHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHelper = null;


    }


}
