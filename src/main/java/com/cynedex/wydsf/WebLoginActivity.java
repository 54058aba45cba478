/*
 * Hosts a web login page in a WebView and turns the page's reported result into a signed-in user.
 * startH5 passes the page URL in the intent, and onCreate reads it, configures the WebView and
 * loads it. The page calls loginSucc on the GmGameInfo JavaScript bridge. On success the user is
 * stored in Config and on file, retention and registration events go to Facebook app events and
 * AppsFlyer, and the main activity opens. Link handling keeps navigation on the login host and the
 * Google and Facebook domains, and a certificate error asks the user whether to continue.
 */
package com.cynedex.wydsf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.http.HttpInvoker;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.UserControl;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.manager.FileUserInfoManager;
import com.cynedex.wydsf.sdk.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:  简易WebView 处理动作
 */
public class WebLoginActivity extends BaseActivity {
    private static final String TAG = WebLoginActivity.class.getName();
    /**
     * Intent extra key that startH5 and onCreate share for the page URL.
     */
    private static final String INTENT_URL = "url";
    /**
     * Replaces the WebView's default user agent only when the start URL contains "google".
     */
    private static final String USER_AGENT = "Mozilla/5.0 Google";

    private ProgressBar mPgb;
    private WebView mWebView;
    private String mUrl;

    public static void startH5(Context context, String url) {
        Intent intent = new Intent(context, WebLoginActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblogin);
        mWebView = findViewById(R.id.weblogin_wv);
        mPgb = findViewById(R.id.weblogin_pb);
        mUrl = getIntent().getStringExtra(INTENT_URL);
        // Settings, clients and the bridge are set up before loadUrl so that the first page load
        // already uses them.
        doWebViewSetting();
        mWebView.loadUrl(mUrl);
    }

    @SuppressLint("JavascriptInterface")
    private void doWebViewSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        final String originUserAgent = mWebView.getSettings().getUserAgentString();
        SDKLog.e(TAG, "USER_AGENT --->  " + originUserAgent);
        // Precondition: the activity must be started with a URL, as startH5 does, because mUrl is
        // used here without a null check. The match is a plain substring test on the whole URL.
        if (mUrl.contains("google")) {
            mWebView.getSettings().setUserAgentString(USER_AGENT);
        }
        final WebViewClient mClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SDKLog.d(TAG, "override url:" + url);
                // Only the login site and the Google and Facebook sign-in pages load beside the
                // GmGameInfo bridge; a link to any other site opens in the browser.
                String host = Uri.parse(url).getHost();
                // matches requires the whole host to fit the pattern, so accounts.google.com and
                // facebook.com pass while google.com.example.net does not. Any other host must
                // equal the start URL's host exactly.
                if (host != null && (host.equals(Uri.parse(mUrl).getHost()) || host.matches("(.+\\.)?(google|facebook)\\.com"))) {
                    view.loadUrl(url);
                } else if (URLUtil.isNetworkUrl(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(WebLoginActivity.this);

                builder.setMessage("SSL인증서 검증 실패");
                builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslHandler.proceed();
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslHandler.cancel();
                    }
                });
                // Back is handled on key-up and consumed, so the SSL request is cancelled and the
                // dialog dismissed instead of the default back behaviour. Continue and cancel
                // likewise each resolve the handler.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            sslHandler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        mWebView.setWebViewClient(mClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at 100 percent and shown with the current value at any
                // other step, so it reappears for each new page.
                if (newProgress == 100) {
                    mPgb.setVisibility(View.GONE);
                } else {
                    mPgb.setVisibility(View.VISIBLE);
                    mPgb.setProgress(newProgress);
                }
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Cached resources are used whenever present, even if stale, and the network is used
            // only when nothing is cached.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Exposes loginSucc to page scripts as GmGameInfo.loginSucc(json).
        mWebView.addJavascriptInterface(new GMGameInfo(), "GmGameInfo");
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only at the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Bridge object whose annotated method WebView calls on a background thread rather than the UI
     * thread.
     */
    private class GMGameInfo{
        @JavascriptInterface
        public void loginSucc(String result){
            SDKLog.d(TAG, "get loginSucc " + result);
            try {
                // Expects status, and on success also token, uid, nickname, days and new_user. A
                // missing key or malformed text throws JSONException, which ends in finish.
                // Example: status true, days 2 and new_user false stores the user, sends the
                // next-day events and skips the registration query.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status")) {
                    User user = new User();
                    user.setToken(jsonObject.getString("token"));
                    user.setUid(jsonObject.getString("uid"));
                    user.setNickname(jsonObject.getString("nickname"));

                    // The user must be in Config before doGetLoginType runs, because that query
                    // reads the token from Config.
                    Config.getInstance().setmUser(user);
                    FileUserInfoManager.getInstance().saveUser(user);

                    // Zero means no retention event, and within doAppflyerLeft only 2, 3 and 7
                    // produce one.
                    if (jsonObject.getInt("days") != 0){
                        doAppflyerLeft(jsonObject.getInt("days"));
                    }

                    if (jsonObject.getBoolean("new_user")){
                        //新用户做注册请求
                        doGetLoginType();
                    }
                    goToActivity(MainActivity.class,jsonObject.getString("uid"));
                }else {
                    SDKLog.e(TAG, "loginFailed:  -- >   " + result);
                    // On a false status, the failure is broadcast through UserControl as
                    // ACTION_LOGIN_FAILED and the page is closed.
                    UserControl.sendMsg(GMActionCode.ACTION_LOGIN_FAILED, "ACTION_LOGIN_FAILED");
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }

    }

    /*
     * 按留存天数上报留存事件
     */
    private static void doAppflyerLeft(int dayLeft){
        // Each of 2, 3 and 7 sends one Facebook event and one AppsFlyer event, both with a SUCCESS
        // marker. For example, 3 sends fb_thirdday_left and af_thirdday_left, and any other value
        // sends nothing. GMSDK's activity serves as the context.
        switch (dayLeft){
            case 2:
                Bundle params = new Bundle();
                params.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_nextday_left", params);
                Map<String, Object> eventValue1 = new HashMap<>();
                eventValue1.put("af_success","SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_nextday_left",eventValue1);
                break;
            case 3:
                Bundle params1 = new Bundle();
                params1.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_thirdday_left", params1);
                Map<String, Object> eventValue3 = new HashMap<>();
                eventValue3.put("af_success","SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_thirdday_left",eventValue3);
                break;
            case 7:
                //未来七天活跃
                Bundle params2 = new Bundle();
                params2.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_weekday_left", params2);
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_success","SUCCESS");

                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_weekday_left",eventValue);
                break;
        }
    }

    /*
     * 查询登录方式，成功后上报注册事件
     */
    private static void doGetLoginType() {
        //req: game_id、action、token、device_no。
        Map<String, String> params = new HashMap<>();
        // The request carries the action name, the game id, the stored user's token and the device
        // number.
        params.put("action", "user.get_login_type");
        params.put("game_id", Config.getInstance().getGameId());
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("device_no", Config.getDeviceNo());
        // Sent asynchronously. The reply's login_type is reported only when its status is true,
        // and any parse or read error is logged rather than thrown.
        new HttpInvoker().postAsync("https://mdemo.example/api/index.php", params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "doGetLoginType result：" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        doAppflyerRegist(jsonObject.getString("login_type"));
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }

        });
    }
    /**
     * Reports the registration to both Facebook app events and AppsFlyer, with the login type as
     * the method value.
     */
    private static void doAppflyerRegist(String type){
        Bundle params = new Bundle();
        params.putString("fb_registration_method", type);
        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_mobile_complete_registration",params);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_registration_method",type);
        AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(), "af_complete_registration",eventValue);

    }
}
