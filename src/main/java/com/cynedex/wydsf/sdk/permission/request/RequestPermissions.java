/*
 * Checks each requested permission against the activity and asks the system only for the missing
 * ones, so a permission that is already granted is not requested again. The single instance is
 * created lazily under the class lock.
 */
package com.cynedex.wydsf.sdk.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissions implements IRequestPermissions {
    private static RequestPermissions mInstance;

    private RequestPermissions() {
    }

    public static synchronized RequestPermissions getInstance() {
        if (mInstance == null) {
            mInstance = new RequestPermissions();
        }
        return mInstance;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int resultCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty list means every permission is already held, which is also the result for an
        // empty input array.
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous; returning false tells the caller to wait for the answer
        // that comes back keyed by resultCode.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), resultCode);
        return false;
    }
}
