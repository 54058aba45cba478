/*
 * Shows short toasts from any thread by posting to the main looper when called off it.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 在主线程显示toast（可从任何线程调用）
     */
    public static void showMsg(final Context context, final String msg) {
        // On the main thread the toast shows at once; elsewhere it waits until the main looper
        // runs the posted task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
