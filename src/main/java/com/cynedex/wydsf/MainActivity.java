/*
 * Hosts the game screen and answers the page bridge. onCreate stacks a MainView loading view in a
 * FrameLayout, wires JConnectN to it with this activity as its callback, loads six ads into ADSDK,
 * asks for storage permission and then fetches the game info. The JConnectNCallback methods below
 * turn bridge requests into SDK work: engine start, login, orders, role reports, analytics events,
 * the support page and rewarded videos. Results go back through jConnectN, CallBackManager or
 * UserControl. mUid, the root layout and the engine are the state these calls share.
 */
package com.cynedex.wydsf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.cynedex.wydsf.sdk.ADCallBack;
import com.cynedex.wydsf.sdk.ADSDK;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.UserControl;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.base.EventInfo;
import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.manager.CallBackManager;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;
import com.cynedex.wydsf.sdk.model.Payinfo;
import com.cynedex.wydsf.sdk.ui.GameExitDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAdListener;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.NativeConfig;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.view.MainView;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏界面：加载界面MainView，与页面交互的JConnectN，egret引擎，以及广告
 */
public class MainActivity extends CheckPermissionsActivity implements JConnectN.JConnectNCallback {

    private static final String TAG = MainActivity.class.getName();

    // MainUrl保存游戏地址用的key
    private static final String GAME_URL = "game_url";

    // 客服页面
    private static final String KEFU_URL = "https://m.gamesdk.example/kefu/?pageid=YOUR_FACEBOOK_PAGE_ID&appid=YOUR_FACEBOOK_APP_ID";

    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
    private static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    private static final String ADMOB_REWARDED_ID = "YOUR_ADMOB_REWARDED_UNIT_ID";
    private static final String FB_BANNER_ID = "YOUR_FB_BANNER_PLACEMENT_ID";
    private static final String FB_INTERSTITIAL_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    private static final String FB_REWARDED_ID = "YOUR_FB_REWARDED_PLACEMENT_ID";

    /**
     * Holds MainView and, once initEngine succeeds, the engine's view, which is inserted beneath
     * it at index 0.
     */
    private FrameLayout mRootLayout;

    private MainView mMainView;

    private JConnectN jConnectN;

    /**
     * Null until initEngine creates it, and onDestroy checks for that.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Player id taken from the launching intent's "uid" extra. login sends it as openId, and
     * reloadGame hands it to the next instance.
     */
    private String mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launching intent carries no "uid" extra.
        mUid = getIntent().getStringExtra("uid");

        mRootLayout = new FrameLayout(this);
        mMainView = new MainView(this);
        mRootLayout.addView(mMainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mRootLayout);

        // MainView is both the view JConnectN works with and its loading view. Registering this
        // activity routes every bridge callback below to it.
        jConnectN = new JConnectN(this, mMainView);
        jConnectN.setLoadingView(mMainView);
        jConnectN.setJCNCallback(this);

        // Every ad is created and starts loading here, before the game info request at the end of
        // onCreate.
        initAD();

        // 有写存储卡权限时才能用zip模式
        setPremissionsCallback(new PremissionsCallback() {
            @Override
            public void premissionFailed(String permissionName) {
                jConnectN.setHaveWriteExtPermisson(false);
            }

            @Override
            public void premissionSuccess(String permissionName) {
                jConnectN.setHaveWriteExtPermisson(true);
            }
        });
        // The outcome reaches the callback registered just above, so that callback has to be set
        // before this request.
        requestPermissions("저장공간", Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The game info request comes last, once the bridge, the ads and the permission callback
        // exist. Its answer reaches jConnectN on the UI thread.
        requestSdk();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; the exit dialog handles that.
        new GameExitDialog(this).show();
    }

    @Override
    protected void onDestroy() {
        // nativeAndroid is null when initEngine never ran, so exitGame is only called on an engine
        // that was created.
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        super.onDestroy();
    }

    /**
     * 六个广告对象：创建、加载并交给ADSDK；激励视频的加载状态写入ADSDK，播放结束通知ADCallBack
     */
    private void initAD() {
        // Each ad object built here is loaded at once and stored in this singleton. playVideo
        // later asks the singleton whether an ad is loaded and to show it.
        final ADSDK adsdk = ADSDK.getInstance();
        MobileAds.initialize(this, ADMOB_APP_ID);

        AdView googleAdView = new AdView(this);
        googleAdView.setAdSize(AdSize.BANNER);
        googleAdView.setAdUnitId(ADMOB_BANNER_ID);
        googleAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                SDKLog.e(TAG, "google banner onAdFailedToLoad " + errorCode);
            }
        });
        googleAdView.loadAd(new AdRequest.Builder().build());
        adsdk.setmGoogleAdView(googleAdView);

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                SDKLog.e(TAG, "google interstitial onAdFailedToLoad " + errorCode);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        adsdk.setmInterstitialAd(interstitialAd);

        // One rewarded instance serves every play: its listener reloads it after each close.
        final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            // Set by onRewarded and read at close; it tells a full watch from an early close, and
            // it is reset before the next load.
            private boolean rewarded;

            @Override
            public void onRewardedVideoAdLoaded() {
                adsdk.setGgAdLSucc(true);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                SDKLog.e(TAG, "google video onRewardedVideoAdFailedToLoad " + errorCode);
                adsdk.setGgAdLSucc(false);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // A shown video is spent, so the loaded flag stays false until the reload below
                // reports onRewardedVideoAdLoaded again.
                adsdk.setGgAdLSucc(false);
                // Example: onRewarded fired before the close gives videoEnd(true) and "success".
                // Closing early leaves the flag false and gives "cancel".
                videoEnd(rewarded);
                rewarded = false;
                rewardedVideoAd.loadAd(ADMOB_REWARDED_ID, new AdRequest.Builder().build());
            }
        });
        rewardedVideoAd.loadAd(ADMOB_REWARDED_ID, new AdRequest.Builder().build());
        adsdk.setmRewardedVideoAd(rewardedVideoAd);

        com.facebook.ads.AdView fbAdView = new com.facebook.ads.AdView(this, FB_BANNER_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        fbAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                SDKLog.e(TAG, "fb banner onError " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbAdView.loadAd();
        adsdk.setmFBAdView(fbAdView);

        com.facebook.ads.InterstitialAd fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, FB_INTERSTITIAL_ID);
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SDKLog.e(TAG, "fb interstitial onError " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbInterstitialAd.loadAd();
        adsdk.setmFBInterstitialAd(fbInterstitialAd);

        final com.facebook.ads.RewardedVideoAd fbRewardedVideoAd = new com.facebook.ads.RewardedVideoAd(this, FB_REWARDED_ID);
        fbRewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            // Same role as rewarded in the Google listener: set when the video completes, then
            // reported and cleared on close.
            private boolean completed;

            @Override
            public void onRewardedVideoCompleted() {
                completed = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                // As on the Google path, the shown video is spent and the flag stays false until
                // onAdLoaded follows the reload below.
                adsdk.setFBAdLSucc(false);
                videoEnd(completed);
                completed = false;
                fbRewardedVideoAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SDKLog.e(TAG, "fb video onError " + adError.getErrorMessage());
                adsdk.setFBAdLSucc(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adsdk.setFBAdLSucc(true);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fbRewardedVideoAd.loadAd();
        adsdk.setmFBRewardedVideoAd(fbRewardedVideoAd);
    }

    // 激励视频结束：看完为success，中途关闭为cancel
    private void videoEnd(boolean rewarded) {
        // The callback is read from CallBackManager; with none registered, the result is dropped.
        // extra is whatever ADSDK holds, which playVideo sets to the page's adData.
        ADCallBack callBack = CallBackManager.getInstance().getmAdCallBack();
        if (callBack != null) {
            callBack.onAdClosed(rewarded ? "success" : "cancel", ADSDK.getInstance().getExtra());
        }
    }

    @Override
    public void requestSdk() {
        // The answer is parsed on the callback's thread and then handed to jConnectN through
        // runOnUiThread.
        GmHttpManager.doGetGameURL(new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                InitBean initBean = null;
                // A parse failure is only logged, and getSdkDataSuc then receives null.
                try {
                    initBean = new Gson().fromJson(response, InitBean.class);
                } catch (JsonParseException e) {
                    SDKLog.e(TAG, "game.info parse error", e);
                }
                final InitBean bean = initBean;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jConnectN.getSdkDataSuc(bean);
                    }
                });
            }

            @Override
            public void onFail(final String why) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jConnectN.getSdkDataFail(why);
                    }
                });
            }
        });
    }

    @Override
    public void requestSdkFail(String error) {
        SDKLog.e(TAG, "requestSdkFail " + error);
        // Besides the toast, the failure reaches the SDK callback as ACTION_INIT_FAILED with the
        // same error text.
        Toast.makeText(this, R.string.game_info_failed, Toast.LENGTH_LONG).show();
        CallBackManager.makeCallBack(GMActionCode.ACTION_INIT_FAILED, error);
    }

    /**
     * 启动egret引擎：MainUrl保存的地址优先，MainUrl的三个开关与服务器配置任一打开即打开
     */
    @Override
    public void initEngine(NativeConfig nativeConfig, String gameUrl) {
        // An address saved under GAME_URL overrides the server's gameUrl. If the saved value is
        // empty, gameUrl is used.
        SPUtil sp = SPUtil.getInstance(this);
        String url = sp.getString(GAME_URL);
        if (TextUtils.isEmpty(url)) {
            url = gameUrl;
        }
        SDKLog.d(TAG, "initEngine " + url);
        nativeAndroid = new EgretNativeAndroid(this);
        // Each engine switch is on when either the server config or the matching MainUrl flag in
        // SPUtil is on. For example, false from the server with true saved gives true.
        nativeAndroid.config.showFPS = nativeConfig.showFPS || sp.getBoolean(MainUrl.ISSHOWFPS);
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = nativeConfig.disableNativeRender || sp.getBoolean(MainUrl.DISABLENATIVERENDER);
        nativeAndroid.config.clearCache = nativeConfig.clearCache || sp.getBoolean(MainUrl.CLEARCACHE);
        nativeAndroid.config.loadingTimeout = 0;
        // On failure the engine view is not added and jConnectN gets no external interface.
        // nativeAndroid stays set, so onDestroy still calls exitGame.
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, R.string.engine_start_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Index 0 places the engine view under MainView, which was added first and stays on top.
        mRootLayout.addView(nativeAndroid.getRootFrameLayout(), 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        jConnectN.setExternalInterface(nativeAndroid);
    }

    @Override
    public void login(ConnectionBean bean) {
        // The signature field carries the token of Config's current user, so Config must hold a
        // user before the bridge calls login.
        Userinfo userinfo = new Userinfo();
        userinfo.setAppId(Config.getInstance().getGameId());
        userinfo.setOpenId(mUid);
        userinfo.setSignature(Config.getInstance().getmUser().getToken());
        // Seconds since the epoch, with the milliseconds cut off: 1700000000123 ms becomes
        // "1700000000".
        userinfo.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
        jConnectN.loginSuccess(bean, userinfo);
    }

    @Override
    public void loginSuc() {
        CallBackManager.makeCallBack(GMActionCode.ACTION_LOGIN_SUCC);
    }

    @Override
    public void loginFail(String args) {
        SDKLog.e(TAG, "loginFail " + args);
        UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, args);
    }

    /**
     * 创建订单，成功后把订单放进Config并开始Google支付
     */
    @Override
    public void pay(String cp_order_id, String openid, String appid, String order_name, String order_amount, String notify_url, String signature, String timestamp, Long roleId, int serverId) {
        // The order is created on the server; its id, product id and notify url come back in the
        // response.
        GmHttpManager.doCreatOrder(this, notify_url, order_name, order_amount, cp_order_id, roleId, serverId, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                final Payinfo payinfo = new Payinfo();
                try {
                    // All three keys are required. A missing one throws JSONException, shows the
                    // failure toast and starts no payment.
                    JSONObject data = new JSONObject(response);
                    payinfo.setOrderId(data.getString("order_id"));
                    payinfo.setPurchaseId(data.getString("product_id"));
                    payinfo.setNotify_url(data.getString("notify_url"));
                } catch (JSONException e) {
                    SDKLog.e(TAG, "order.create parse error", e);
                    ToastHelper.toast(MainActivity.this, getString(R.string.gm_order_creat_failed));
                    return;
                }
                // The order is stored in Config before the payment starts on the UI thread.
                Config.getInstance().setmPayInfo(payinfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GMSDK.getInstance().payInfo(payinfo.getOrderId(), payinfo.getPurchaseId());
                    }
                });
            }

            @Override
            public void onFail(String why) {
                SDKLog.e(TAG, "order.create fail " + why);
                ToastHelper.toast(MainActivity.this, why);
            }
        });
    }

    @Override
    public void init() {
        // Only marks the bridge as initialised.
        jConnectN.setInit(true);
    }

    @Override
    public void doJsReady() {
        // Logs the page-ready event to the server.
        GmHttpManager.logClickEvent(EventInfo.TYPE_WHOLE, EventInfo.GAME_DOREADY_WHOLE);
    }

    @Override
    public void accountLogin() {
        SDKLog.d(TAG, "accountLogin");
    }

    @Override
    public void accountCreate() {
        SDKLog.d(TAG, "accountCreate");
    }

    @Override
    public void roleLevelUp(String roleName, String roleServer, String roleLevel, Long roleId, int serverId) {
        // roleId and serverId are sent as strings. A null roleId becomes "null" through
        // String.valueOf(Object).
        GmHttpManager.doUpadateRole("levelup", roleLevel, roleName, String.valueOf(serverId), String.valueOf(roleId));
    }

    @Override
    public void roleCreate(String roleName, String roleServer, String roleLevel, Long roleId, int serverId) {
        // Creating a role also logs the character-creation event.
        GmHttpManager.doUpadateRole("create", roleLevel, roleName, String.valueOf(serverId), String.valueOf(roleId));
        GmHttpManager.logClickEvent(EventInfo.TYPE_WHOLE, EventInfo.CREATA_CHARACTER_WHOLE);
    }

    @Override
    public void roleLogin(String roleName, String roleServer, String roleLevel, Long roleId, int serverId) {
        GmHttpManager.doUpadateRole("login", roleLevel, roleName, String.valueOf(serverId), String.valueOf(roleId));
    }

    @Override
    public void exitGame() {
        // The dialog is shown through runOnUiThread, so the bridge may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GameExitDialog(MainActivity.this).show();
            }
        });
    }

    /**
     * 重新打开游戏界面
     */
    @Override
    public void reloadGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new instance runs onCreate again, with fresh views, ads, the permission
                // check and the game info request, and keeps the same uid. finish then closes this
                // one.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra("uid", mUid);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void closeLoading() {
        GmHttpManager.logClickEvent(EventInfo.TYPE_WHOLE, EventInfo.GAME_MAIN_INTERFACE_WHOLE);
    }

    @Override
    public void runProgress(int total, int cur, String proText, String tipText) {
        SDKLog.d(TAG, "runProgress " + cur + "/" + total + " " + proText + " " + tipText);
    }

    @Override
    public void onError(String e) {
        SDKLog.e(TAG, "onError " + e);
    }

    @Override
    public void onJSError(String e) {
        SDKLog.e(TAG, "onJSError " + e);
    }

    @Override
    public void showConversation(String playerUid, String playerName, String serverId) {
        // Player uid, name and server id are URL-encoded; for example, the name "A B" becomes
        // "A%20B". The game id and promote name are appended as they are.
        String url = KEFU_URL + "&game_id=" + Config.getInstance().getGameId() + "&os=android&promote=" + Config.getInstance().getPromoteName()
                + "&uid=" + Uri.encode(playerUid) + "&name=" + Uri.encode(playerName) + "&server_id=" + Uri.encode(serverId);
        ModoGameWebviewActivity.open(this, url);
    }

    @Override
    public void sdk2Adjust(String adjustEvent) {
        // The bridge's event name is tracked with AppsFlyer, with no extra values.
        AppsFlyerLib.getInstance().trackEvent(this, adjustEvent, new HashMap<String, Object>());
    }

    /**
     * 播放广告，结果通过adVideoCallback返回页面；没有加载好的广告时立即返回失败
     */
    @Override
    public void playVideo(final ConnectionBean connectionBean, final Integer adType, final String adData) {
        // Both outcomes return to the page with the bridge's connectionBean. A closed ad reports
        // its status and extra; a failure reports "fail" with the original adData.
        ADCallBack callBack = new ADCallBack() {
            @Override
            public void onAdClosed(String status, String extra) {
                jConnectN.adVideoCallback(connectionBean, status, extra);
            }

            @Override
            public void onAdFailed() {
                jConnectN.adVideoCallback(connectionBean, "fail", adData);
            }
        };
        // The callback and adData are stored in ADSDK before the check, so the failure path below
        // and a later close both see this request's data.
        ADSDK.getInstance().setADCallBack(callBack);
        ADSDK.getInstance().setExtra(adData);
        // With no ad loaded, the page hears "fail" at once and nothing is shown.
        if (!ADSDK.getInstance().isADLSucc()) {
            callBack.onAdFailed();
            return;
        }
        // Google is preferred: "1" when its rewarded video is loaded, otherwise "2". For example,
        // when only the Facebook video is loaded the result is "2".
        final String adChannel = ADSDK.getInstance().isGgAdLSucc() ? "1" : "2";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADSDK.getInstance().showAD(MainActivity.this, adChannel, adType, adData);
            }
        });
    }
}
