/*
 * Thin wrappers that pass tag and message straight to android.util.Log's error and info levels.
 */
package com.lorriria.driverlibrary.util;

import android.util.Log;

/**
 * driver库的日志
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
