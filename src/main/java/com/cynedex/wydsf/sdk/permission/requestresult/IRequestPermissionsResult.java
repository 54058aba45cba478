package com.cynedex.wydsf.sdk.permission.requestresult;

import android.app.Activity;

public interface IRequestPermissionsResult {
    /**
     * True when every asked permission was granted; else offers the app's settings page and
     * returns false.
     */
    boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
