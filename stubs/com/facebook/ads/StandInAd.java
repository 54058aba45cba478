// Stand-in for Facebook Audience Network: what InterstitialAd and RewardedVideoAd share. loadAd posts onAdLoaded
// to the main looper; show() posts the ad type's display and close callbacks (shown()).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

abstract class StandInAd implements Ad {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String tag;
    private final String placementId;
    private volatile boolean loaded;

    StandInAd(String tag, String placementId) {
        this.tag = tag;
        this.placementId = placementId;
    }

    abstract AdListener listener();

    /** Calls the listener's callbacks for a shown ad, on the main thread. */
    abstract void shown();

    public void loadAd() {
        Log.i(tag, "loadAd " + placementId);
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.i(tag, "onAdLoaded " + placementId);
                if (listener() != null) {
                    listener().onAdLoaded(StandInAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            Log.i(tag, "show " + placementId + ": not loaded");
            return false;
        }
        loaded = false;
        Log.i(tag, "show " + placementId);
        main.post(new Runnable() {
            @Override
            public void run() {
                Log.i(tag, "shown and closed " + placementId);
                if (listener() != null) {
                    shown();
                }
            }
        });
        return true;
    }
}
