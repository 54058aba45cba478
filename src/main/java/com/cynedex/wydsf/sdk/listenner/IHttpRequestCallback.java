/*
 * String callbacks reporting an HTTP request's success, failure, error or raw response.
 */
package com.cynedex.wydsf.sdk.listenner;

public interface IHttpRequestCallback {
    public void onSuccess(String response);
    public void onFail(String why);
    public void onError(String error);
    public void onResponse(String response);
}
