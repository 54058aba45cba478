/*
 * Process-wide holder for the ad objects of both networks and for their load-success flags,
 * reached through a lazily created singleton. The Google and Facebook banner, interstitial and
 * rewarded-video objects are supplied through setters and read by ADUtil when showAD routes a
 * request. showAD itself only logs its arguments and delegates. The ad callback is stored in
 * CallBackManager rather than in this class.
 */
package com.cynedex.wydsf.sdk;

import android.content.Context;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.gm88.gmutils.SDKLog;
import com.cynedex.wydsf.ad.ADUtil;
import com.cynedex.wydsf.sdk.manager.CallBackManager;

public class ADSDK
{
	private static final String TAG = ADSDK.class.getName();

	private String extra;

	private com.google.android.gms.ads.AdView mGoogleAdView;

	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	private com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd;

	private AdView mFBAdView;

	private InterstitialAd mFBInterstitialAd;

	private RewardedVideoAd mFBRewardedVideoAd;

	/**
	 * Ad-type codes matched by the switches in ADUtil: BANNER selects the banner case, INIT the
	 * interstitial case and VIDEO the rewarded-video case.
	 */
	public static final int BANNER = 11;
	public static final int INIT = 12;
	public static final int VIDEO = 13;

	/**
	 * Per-network load flags are set through their setters. showGgorFB has only a plain getter and
	 * setter.
	 */
	private boolean GgAdLSucc, FBAdLSucc, showGgorFB;

	public boolean isShowGgorFB() {
		return showGgorFB;
	}

	public void setShowGgorFB(boolean showGgorFB) {
		this.showGgorFB = showGgorFB;
	}

	public boolean isGgAdLSucc() {
		return GgAdLSucc;
	}

	public void setGgAdLSucc(boolean ggAdLSucc) {
		GgAdLSucc = ggAdLSucc;
	}

	public boolean isFBAdLSucc() {
		return FBAdLSucc;
	}

	public void setFBAdLSucc(boolean FBAdLSucc) {
		this.FBAdLSucc = FBAdLSucc;
	}

	/**
	 * True if at least one network reported a successful load; for example, Google false and
	 * Facebook true gives true.
	 */
	public boolean isADLSucc() {
		return isGgAdLSucc() || isFBAdLSucc();
	}

	public com.google.android.gms.ads.AdView getmGoogleAdView() {
		return mGoogleAdView;
	}

	public void setmGoogleAdView(com.google.android.gms.ads.AdView mGoogleAdView) {
		this.mGoogleAdView = mGoogleAdView;
	}

	public com.google.android.gms.ads.InterstitialAd getmInterstitialAd() {
		return mInterstitialAd;
	}

	public void setmInterstitialAd(com.google.android.gms.ads.InterstitialAd mInterstitialAd) {
		this.mInterstitialAd = mInterstitialAd;
	}

	public com.google.android.gms.ads.reward.RewardedVideoAd getmRewardedVideoAd() {
		return mRewardedVideoAd;
	}

	public void setmRewardedVideoAd(com.google.android.gms.ads.reward.RewardedVideoAd mRewardedVideoAd) {
		this.mRewardedVideoAd = mRewardedVideoAd;
	}

	public AdView getmFBAdView() {
		return mFBAdView;
	}

	public void setmFBAdView(AdView mFBAdView) {
		this.mFBAdView = mFBAdView;
	}

	public InterstitialAd getmFBInterstitialAd() {
		return mFBInterstitialAd;
	}

	public void setmFBInterstitialAd(InterstitialAd mFBInterstitialAd) {
		this.mFBInterstitialAd = mFBInterstitialAd;
	}

	public RewardedVideoAd getmFBRewardedVideoAd() {
		return mFBRewardedVideoAd;
	}

	public void setmFBRewardedVideoAd(RewardedVideoAd mFBRewardedVideoAd) {
		this.mFBRewardedVideoAd = mFBRewardedVideoAd;
	}

	public String getExtra() {
		return this.extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * volatile makes an instance written inside the lock visible to threads that read it in the
	 * unlocked first check of getInstance.
	 */
	private static volatile ADSDK mInstance;

	/**
	 * Double-checked locking: the outer null check skips the lock once the instance exists, and
	 * the inner check stops two threads that both passed the outer check from building two
	 * instances.
	 */
	public static ADSDK getInstance() {
		if (mInstance == null) {
			synchronized (ADSDK.class) {
				if (mInstance == null) {
					mInstance = new ADSDK();
				}
			}
		}
		return mInstance;
	}

	public void setADCallBack(ADCallBack callBack) {
		CallBackManager.getInstance().setmAdCallBack(callBack);
	}

	/**
	 * extra is logged but not stored or passed on; setExtra is a separate call. adChannel and
	 * adType go to ADUtil unchanged.
	 */
	public void showAD(Context context, String adChannel, int adType, String extra) {
		SDKLog.e(TAG, "showAD  AdChannel--->  " + adChannel);
		SDKLog.e(TAG, "showAD  AdType--->  " + adType);
		SDKLog.e(TAG, "showAD  extra--->  " + extra);
		ADUtil.doAD(context, adChannel, adType);
	}


}
