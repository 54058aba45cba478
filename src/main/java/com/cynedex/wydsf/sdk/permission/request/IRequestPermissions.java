package com.cynedex.wydsf.sdk.permission.request;

import android.app.Activity;

public interface IRequestPermissions {
    /**
     * True when all permissions are granted; else asks for the missing ones with resultCode and
     * returns false (the answer reaches the activity's onRequestPermissionsResult).
     */
    boolean requestPermissions(Activity activity, String[] permissions, int resultCode);
}
