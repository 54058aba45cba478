/*
 * Process-wide holder of one GMCallback and one ADCallBack. The static makeCallBack methods wrap a
 * code and payload in an android.os.Message and hand it directly to the GMCallback given to
 * setCallback, on the caller's thread. When no callback is set, they log a warning and drop the
 * message. Setting a new callback replaces the old one.
 */
package com.cynedex.wydsf.sdk.manager;

import android.os.Message;
import android.util.Log;

import com.cynedex.wydsf.sdk.ADCallBack;

public class CallBackManager {
    private static final String TAG = CallBackManager.class.getName();
    private              GMCallback     mCallBack;
    private              ADCallBack mAdCallBack;
    private static       CallBackManager mInstance = null;
    private static Object object = new Object();

    private CallBackManager() {
    }

    /**
     * Double-checked locking on the shared lock object, so concurrent first calls create a single
     * instance and later calls skip the lock.
     */
    public static CallBackManager getInstance() {
        if (mInstance == null) {
            synchronized (object) {
                if (mInstance == null) {
                    mInstance = new CallBackManager();
                }
            }
        }
        return mInstance;
    }

    public void setCallback(GMCallback callback) {
        mCallBack = callback;
    }

    public ADCallBack getmAdCallBack() {
        return mAdCallBack;
    }

    public void setmAdCallBack(ADCallBack mAdCallBack) {
        this.mAdCallBack = mAdCallBack;
    }

    public static boolean isCallBackSet() {
        return getInstance().mCallBack != null;
    }

    public static void makeCallBack(int what, Object obj) {
        if (! isCallBackSet()) {
            Log.w(TAG, "[ERROR] did not set callback !!!");
            return;
        }
        // For makeCallBack(what), obj is null here.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        getInstance().mCallBack.onCallBack(msg);
    }

    public static void makeCallBack(int what) {
        makeCallBack(what, null);
    }

    public static void makeCallBack(Message msg) {
        if (! isCallBackSet()) {
            Log.w(TAG, "[ERROR] did not set callback !!!");
            return;
        }
        getInstance().mCallBack.onCallBack(msg);
    }
}
