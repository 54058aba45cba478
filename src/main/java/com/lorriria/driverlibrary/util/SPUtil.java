/*
 * Wraps one private preferences file for string and boolean settings, with "" and false as the
 * defaults for missing keys.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 调试设置（MainUrl）的存储
 */
public class SPUtil {

    private static final String SP_NAME = "driver_library";

    private final SharedPreferences mSp;

    private SPUtil(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on each call; the platform hands back the same preferences object for
     * the same name.
     */
    public static SPUtil getInstance(Context context) {
        return new SPUtil(context);
    }

    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while the new value is readable at once.
        mSp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }
}
