/*
 * Entry point for the game-side SDK. It keeps the current Activity in a static field and starts
 * AppsFlyer attribution from the Application. On main-activity init it records the game id, logs a
 * first-open event to Facebook and AppsFlyer once per device, and announces init success. Login
 * and payment open their own activities from the stored Activity, so initActivity or
 * initMainActivity must run before dologin, payInfo or any UserControl message.
 */
package com.cynedex.wydsf.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.manager.CallBackManager;
import com.cynedex.wydsf.sdk.manager.GMCallback;
import com.cynedex.wydsf.sdk.ui.LoginActivity;
import com.cynedex.wydsf.sdk.ui.PayActivity;
import com.cynedex.wydsf.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class GMSDK {

    /**
     * Monitor used only by getInstance to guard the creation of mInstance.
     */
    private static Object object = new Object();

    private static final String TAG = GMSDK.class.getName();

    private static GMSDK mInstance;

    public static GMSDK getInstance() {
        if (null == mInstance) {
            synchronized (object) {
                if (null == mInstance) {
                    mInstance = new GMSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置登录等监听
     */
    public static void setCallBack(GMCallback callback){
        CallBackManager.getInstance().setCallback(callback);
    }

    /**
     * Static, so it is shared by every caller. It is set by initActivity and initMainActivity, and
     * read by getActivity, payInfo, dologin and UserControl.
     */
    public static  Activity mActivity;
    public static void initActivity(Activity mActivity) {
        GMSDK.mActivity = mActivity;
    }

    private final static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * 初始化
     * @param gameId 游戏唯一标识
     */
    public static void initMainActivity(Activity activity, String gameId) {
        // A null activity stops init early: no game id is stored, and no init-success message or
        // callback is sent.
        if (null == activity) {

            Log.d(TAG, "[ERROR] activity is null");
            return;
        }

        GMSDK.mActivity = activity;
        Config.getInstance().setGameId(gameId);

        // Defaults to true, so a device with no saved value counts as a first open.
        boolean isFirstOpen = SharedPreferencesUtil.getBoolean("gm_is_first_to_open", true);
        if (isFirstOpen) {

            Bundle parameters = new Bundle();
            parameters.putString("fb_success", "SUCCESS");
            AppEventsLogger
                    .newLogger(activity)
                    .logEvent("fb_first_open",parameters);

            Map<String,Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_success","SUCCESS");
            AppsFlyerLib.getInstance().trackEvent(activity, "af_first_open", eventValue);
        }

        // Init success goes first to UserControl's handler, which takes no action for this code,
        // and then to CallBackManager.
        UserControl.sendMsg(GMActionCode.ACTION_INIT_SUCC);
        CallBackManager.makeCallBack(GMActionCode.ACTION_INIT_SUCC);
        // Saved only after code 100 is handled, whose first-open check must still read true.
        if (isFirstOpen) SharedPreferencesUtil.saveBoolean("gm_is_first_to_open", false);
    }

    /**
     * Joins the char-string form of every signing signature of this package and returns the String
     * hashCode of that text. If the package lookup fails, the empty builder is hashed instead.
     * getActivity must already be set.
     */
    public int getSingInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            Signature[] signatures = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                sb.append(signature.toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sb.toString().hashCode();
    }

    public static void initApplication(Application application) {
        // All four listener callbacks are empty, so conversion and attribution results arrive but
        // are ignored.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // Init uses the Facebook SDK's application context rather than the passed Application;
        // tracking then starts with the Application.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, FacebookSdk.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public void payInfo(String orderNumber,String productId) {
        // The order id and product id reach PayActivity as intent extras under the keys order_id
        // and productId.
        Intent intent = new Intent(mActivity, PayActivity.class);
        intent.putExtra("order_id", orderNumber);
        intent.putExtra("productId", productId);
        mActivity.startActivity(intent);
    }


    public void dologin() {
        // Login runs in its own activity, started from the stored Activity.
        Intent intent = new Intent(mActivity, LoginActivity.class);
        mActivity.startActivity(intent);
    }

}
