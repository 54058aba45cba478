/*
 * Listener for the end of an ad: it is either closed, with a status and extra string, or failed.
 */
package com.cynedex.wydsf.sdk;

public interface ADCallBack {


    void onAdClosed(String status, String extra);

    void onAdFailed();
}
