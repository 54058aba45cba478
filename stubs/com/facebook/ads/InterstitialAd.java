// Stand-in for Facebook Audience Network: InterstitialAd. loadAd posts onAdLoaded to the main looper;
// show() posts onInterstitialDisplayed, onLoggingImpression, then onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private static final String TAG = "FBInterstitialAd";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + placementId);
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.i(TAG, "onAdLoaded " + placementId);
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            Log.i(TAG, "show " + placementId + ": not loaded");
            return false;
        }
        loaded = false;
        Log.i(TAG, "show " + placementId);
        main.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onInterstitialDisplayed / onInterstitialDismissed " + placementId);
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
