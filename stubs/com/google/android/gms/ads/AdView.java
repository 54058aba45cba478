// Stand-in for Google Mobile Ads: AdView, a banner; loadAd posts onAdLoaded to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Unlike the real banner, loadAd fetches nothing, ignores the request and never fails: it always
 * posts onAdLoaded to the main looper.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("GoogleAdView", "loadAd " + adUnitId + " " + adSize);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("GoogleAdView", "onAdLoaded " + adUnitId);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
