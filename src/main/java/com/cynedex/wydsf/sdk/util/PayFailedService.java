package com.cynedex.wydsf.sdk.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cynedex.wydsf.sdk.model.PayNotify;
import com.gm88.gmutils.SDKLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Retries the stored pay notifications: each is posted to its own notify address, the accepted
 * ones are removed, and the service stops itself once every one was tried. Not restarted by the
 * system, since the SDK's preferences need GMSDK's activity.
 */
public class PayFailedService extends Service {
    private static final String TAG = "PayFailedService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        List<PayNotify> list = PayInfoOrder.doGetNotifyFailed();
        SDKLog.d(TAG, "retrying " + list.size() + " pay notifications");
        if (list.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final AtomicInteger left = new AtomicInteger(list.size());
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (left.decrementAndGet() == 0) {
                    stopSelf(startId);
                }
            }
        };
        for (PayNotify notify : list) {
            PayInfoOrder.post(notify, done);
        }
        return START_NOT_STICKY;
    }
}
