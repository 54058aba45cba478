/*
 * Default callback with empty success and error handlers; onResponse forwards to onSuccess, so
 * subclasses overriding onSuccess also receive responses.
 */
package com.cynedex.wydsf.sdk.listenner;

import android.util.Log;

public class HttpRequestCallback implements IHttpRequestCallback{

    private static final String TAG = HttpRequestCallback.class.getName();

    @Override
    public void onSuccess(String response) {

    }

    @Override
    public void onFail(String why) {
        // Null reasons are dropped without logging.
        if (why==null)return;
        Log.d(TAG,"[onFail...]"+why);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onResponse(String response) {
        onSuccess(response);
    }
}
