/*
 * Implementation of INotifyFailedCallback whose enough() does nothing at all.
 */
package com.cynedex.wydsf.sdk.listenner;

public class NotifyFaiedCallback implements INotifyFailedCallback {
    @Override
    public void enough() {

    }
}
