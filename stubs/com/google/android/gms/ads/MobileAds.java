// Stand-in for Google Mobile Ads: MobileAds (initialise, rewarded video ad per context).
// The rewarded ad: loadAd posts onRewardedVideoAdLoaded to the main looper; show() posts onRewarded then onRewardedVideoAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Unlike Google Mobile Ads, initialize only logs the app id, and the rewarded ad never loads or
 * plays anything: loadAd always posts onRewardedVideoAdLoaded, and show on a loaded ad posts a
 * reward of amount 1 whose type is the ad unit id, then onRewardedVideoAdClosed, with no user
 * viewing.
 */
public class MobileAds {

    private static final String TAG = "MobileAds";

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private final Handler main = new Handler(Looper.getMainLooper());
            private RewardedVideoAdListener listener;
            private String adUnitId;
            private volatile boolean loaded;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
                listener = l;
            }

            @Override
            public void loadAd(String unitId, AdRequest request) {
                adUnitId = unitId;
                Log.i(TAG, "rewarded loadAd " + unitId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded = true;
                        Log.i(TAG, "onRewardedVideoAdLoaded " + adUnitId);
                        if (listener != null) {
                            listener.onRewardedVideoAdLoaded();
                        }
                    }
                });
            }

            @Override
            public boolean isLoaded() {
                return loaded;
            }

            @Override
            public void show() {
                if (!loaded) {
                    Log.i(TAG, "rewarded show " + adUnitId + ": not loaded");
                    return;
                }
                loaded = false;
                Log.i(TAG, "rewarded show " + adUnitId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onRewarded / onRewardedVideoAdClosed " + adUnitId);
                        if (listener != null) {
                            listener.onRewarded(new RewardItem() {
                                @Override
                                public String getType() {
                                    return adUnitId;
                                }

                                @Override
                                public int getAmount() {
                                    return 1;
                                }
                            });
                            listener.onRewardedVideoAdClosed();
                        }
                    }
                });
            }
        };
    }
}
