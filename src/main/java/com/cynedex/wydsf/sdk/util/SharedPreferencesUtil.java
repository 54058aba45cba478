package com.cynedex.wydsf.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynedex.wydsf.sdk.GMSDK;

/**
 * The SDK's own preferences (first-open flag and the like), reached through GMSDK's activity, so
 * GMSDK.initMainActivity or initActivity must have run first.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "gm_sdk";

    private static SharedPreferences prefs() {
        return GMSDK.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
