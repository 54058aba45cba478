/*
 * Probes the package manager for the Facebook app: finding its package info means it is installed,
 * and NameNotFoundException means it is absent, with flag 0 asking for no extra details.
 */
package com.cynedex.wydsf.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether another app is installed on the device.
 */
public class CheckApkExist {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static boolean checkFacebookExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
