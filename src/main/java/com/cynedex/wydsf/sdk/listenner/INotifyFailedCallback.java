/*
 * Single-method callback interface; enough() takes no arguments and returns nothing.
 */
package com.cynedex.wydsf.sdk.listenner;

public interface INotifyFailedCallback {
    void enough();
}
