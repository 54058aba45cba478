/*
 * Turns the grant results of a permission request into a single yes or no. On no, it shows a
 * dialog whose positive button opens the system details page for this package, while cancel just
 * closes the dialog. The method returns without waiting for the dialog, so the caller sees false
 * at once.
 */
package com.cynedex.wydsf.sdk.permission.requestresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.gm88.gmutils.SDKLog;
import com.cynedex.wydsf.R;

/**
 * Reads a permission answer; a refusal offers the app's settings page, where the permissions can
 * be granted by hand.
 */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static final String TAG = RequestPermissionsResultSetApp.class.getName();
    private static RequestPermissionsResultSetApp mInstance;

    private RequestPermissionsResultSetApp() {
    }

    public static synchronized RequestPermissionsResultSetApp getInstance() {
        if (mInstance == null) {
            mInstance = new RequestPermissionsResultSetApp();
        }
        return mInstance;
    }

    @Override
    public boolean doRequestPermissionsResult(final Activity activity, String[] permissions, int[] grantResults) {
        // An empty answer means the request was interrupted: nothing was granted.
        boolean granted = grantResults.length > 0;
        // A single denied entry makes the whole answer false; e.g. results {granted, denied} give
        // false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            return true;
        }
        // The dialog is built on activity, so this must run while that activity is still showing.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.gm_permission_settings_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.gm_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI selects this app's own page within the settings
                            // screen.
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            SDKLog.e(TAG, "app settings", e);
                        }
                    }
                })
                .show();
        // False is returned even though the user may still grant the permissions in settings; the
        // caller has to check again later.
        return false;
    }
}
