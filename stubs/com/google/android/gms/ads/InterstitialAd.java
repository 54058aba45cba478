// Stand-in for Google Mobile Ads: InterstitialAd. loadAd posts onAdLoaded to the main looper;
// show() displays it (logged) and posts onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Unlike the real interstitial, nothing is fetched or displayed: loadAd always posts onAdLoaded,
 * and show on a loaded ad only logs and posts onAdClosed at once.
 */
public class InterstitialAd {

    private static final String TAG = "GoogleInterstitialAd";
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.i(TAG, "onAdLoaded " + adUnitId);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.i(TAG, "show " + adUnitId + ": not loaded");
            return;
        }
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        main.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onAdClosed " + adUnitId);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
