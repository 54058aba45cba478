// Stand-in for Facebook Audience Network: RewardedVideoAd. loadAd posts onAdLoaded to the main looper;
// show() posts onLoggingImpression, then onRewardedVideoCompleted and onRewardedVideoClosed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedVideoAd implements Ad {

    private static final String TAG = "FBRewardedVideoAd";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private volatile boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                    listener.onAdLoaded(RewardedVideoAd.this);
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
                Log.i(TAG, "onRewardedVideoCompleted / onRewardedVideoClosed " + placementId);
                if (listener != null) {
                    listener.onLoggingImpression(RewardedVideoAd.this);
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoClosed();
                }
            }
        });
        return true;
    }
}
