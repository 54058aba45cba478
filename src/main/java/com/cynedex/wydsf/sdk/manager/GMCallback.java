/*
 * Receiver that CallBackManager hands each android.os.Message to through onCallBack.
 */
package com.cynedex.wydsf.sdk.manager;

import android.os.Message;

public interface GMCallback {
    public void onCallBack(Message message);
}
