// Stand-in for Facebook Audience Network: RewardedVideoAd. Shown: onLoggingImpression, then
// onRewardedVideoCompleted and onRewardedVideoClosed (loading and showing in StandInAd).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends StandInAd {

    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super("FBRewardedVideoAd", placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    AdListener listener() {
        return listener;
    }

    @Override
    void shown() {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
