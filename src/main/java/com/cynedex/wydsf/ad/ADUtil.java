/*
 * Routes an ad request to one of two ad networks and shows a waiting dialog while it does. doAD
 * opens an ADDialog, then takes the Google path for channel "1" or the Facebook path for channel
 * "2". Each path switches on the ADSDK type constants and reads the ad objects held by the ADSDK
 * singleton, so those objects must be set on ADSDK before a request arrives.
 */
package com.cynedex.wydsf.ad;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.cynedex.wydsf.sdk.ADSDK;

public class ADUtil {

    public static void doAD(Context context, String adChannel, int adType) {

        // The dialog is shown before routing so that the chosen path can dismiss it once it has
        // acted.
        ADDialog addialog = new ADDialog(context);
        addialog.show();

        // Channels are compared as string values. adChannel must not be null, because equals is
        // called on it.
        if (adChannel.equals("1")) {
            doGoogleAD(addialog, adType);
        } else if (adChannel.equals("2")) {
            doFBAD(addialog, adType);
        }
    }

    /**
     * 执行谷歌广告
     */
    public static void doGoogleAD(Dialog addialog, int adType) {
        // Every type dismisses the dialog, whether or not an ad is loaded.
        switch (adType) {
            case ADSDK.BANNER:
                addialog.dismiss();
                // A new AdRequest is built on each call, so each banner request asks the stored
                // Google AdView for a fresh ad.
                ADSDK.getInstance().getmGoogleAdView().loadAd(new AdRequest.Builder().build());
                break;

            case ADSDK.INIT:
                // Shows the interstitial only if it has finished loading; otherwise nothing
                // happens.
                addialog.dismiss();
                if (ADSDK.getInstance().getmInterstitialAd().isLoaded()) {
                    ADSDK.getInstance().getmInterstitialAd().show();
                }
                break;

            case ADSDK.VIDEO:
                // Here the dismiss sits in each branch, so the dialog closes just before the video
                // shows, or closes on its own when no video is loaded.
                if (ADSDK.getInstance().getmRewardedVideoAd().isLoaded()) {
                    addialog.dismiss();
                    ADSDK.getInstance().getmRewardedVideoAd().show();
                } else {
                    addialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 执行FB广告
     */
    public static void doFBAD(Dialog addialog, int adType) {
        // Same routing as the Google path; every type dismisses the dialog.
        switch (adType) {
            case ADSDK.BANNER:
                addialog.dismiss();
                // The Facebook AdView loads without a request object, unlike the Google banner.
                ADSDK.getInstance().getmFBAdView().loadAd();
                break;

            case ADSDK.INIT:
                // isAdLoaded is the Facebook readiness check; an interstitial that has not loaded
                // is skipped and only the dialog closes.
                if (ADSDK.getInstance().getmFBInterstitialAd().isAdLoaded()) {
                    addialog.dismiss();
                    ADSDK.getInstance().getmFBInterstitialAd().show();
                } else {
                    addialog.dismiss();
                }
                break;

            case ADSDK.VIDEO:
                if (ADSDK.getInstance().getmFBRewardedVideoAd().isAdLoaded()) {
                    addialog.dismiss();
                    ADSDK.getInstance().getmFBRewardedVideoAd().show();
                } else {
                    addialog.dismiss();
                }
                break;

            default:
                break;
        }
    }
}
