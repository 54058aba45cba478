/*
 * Shows one web address in a full-screen WebView. open() passes the address in an intent extra,
 * and onCreate builds the WebView in code with JavaScript on and loads it. Back steps through the
 * page history before closing, and onDestroy releases the WebView.
 */
package com.lorriria.driverlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorriria.driverlibrary.util.LogUtil;

/**
 * 用WebView显示一个地址（openUrl）
 */
public class ModoGameWebviewActivity extends Activity {

    private static final String TAG = "ModoGameWebview";

    private static final String EXTRA_URL = "url";

    private WebView mWebView;

    public static void open(Activity activity, String url) {
        Intent intent = new Intent(activity, ModoGameWebviewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        LogUtil.i(TAG, "open " + url);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, followed links load inside this WebView instead of leaving the
        // app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still exists.
        mWebView.destroy();
        super.onDestroy();
    }
}
