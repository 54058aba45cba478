// Stand-in for Facebook Audience Network: InterstitialAd. Shown: onInterstitialDisplayed, onLoggingImpression,
// then onInterstitialDismissed (loading and showing in StandInAd).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInAd {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super("FBInterstitialAd", placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    AdListener listener() {
        return listener;
    }

    @Override
    void shown() {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }
}
