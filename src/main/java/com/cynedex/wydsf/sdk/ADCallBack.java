package com.cynedex.wydsf.sdk;

/**
 * Implementations are registered through ADSDK.setADCallBack.
 */
public interface ADCallBack {


    void onAdClosed(String s, String s1);

    void onAdFailed();
}
