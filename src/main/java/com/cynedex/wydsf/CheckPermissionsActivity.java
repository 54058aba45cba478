/*
 * Base activity that asks for runtime permissions and reports the outcome through a
 * PremissionsCallback, labelled with a display name. A subclass sets the callback and then calls
 * requestPermissions. When the request helper returns true, success is reported at once; otherwise
 * onRequestPermissionsResult reports success or failure once the system answers. A failure also
 * shows a dialog that can open this app's system settings page. The name is kept in a field so the
 * later result is reported under the same name.
 */
package com.cynedex.wydsf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.cynedex.wydsf.sdk.permission.PermissionUtils;
import com.cynedex.wydsf.sdk.permission.request.RequestPermissions;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends Activity {
    private boolean isNeedCheck = true;
    private PremissionsCallback mCallback;
    private final String TAG = CheckPermissionsActivity.class.getSimpleName();
    private String mPermissionName;

    /**
     * Precondition: setPremissionsCallback must be called first, because mCallback is used without
     * a null check on both the immediate path and the later path.
     */
    public void requestPermissions(String permissionName, String... permissions) {
        mPermissionName = permissionName;
        if (RequestPermissions.getInstance().requestPermissions(this, permissions, PermissionUtils.ResultCode1)) {
            mCallback.premissionSuccess(permissionName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PermissionUtils.ResultCode1) return;
        // Starting from length > 0 makes an empty result count as denied, as when the request is
        // interrupted. A single non-granted entry is enough to deny, so {GRANTED, DENIED} gives
        // false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) {
            mCallback.premissionSuccess(mPermissionName);
        } else {
            mCallback.premissionFailed(mPermissionName);
            showExceptionDialog(mPermissionName);
        }
    }

    private void showExceptionDialog(String permissionName) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.gm_permission_denied_tips, permissionName))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.gm_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                })
                .show();
    }

    /**
     * Opens the system details page for this package through a package: URI. If starting it
     * throws, the error is printed and a long toast asks the user to grant the permission by hand.
     */
    private void startAppSettings() {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "启动失败，请手动打开权限后重试", Toast.LENGTH_LONG).show();
        }
    }

    public void setPremissionsCallback(PremissionsCallback premissionsCallback) {
        this.mCallback = premissionsCallback;
    }

    /**
     * Returns true only when every listed permission is already granted. An empty array also
     * yields true, because nothing gets collected.
     */
    public boolean checkPermission(String[] permissionName) {
        List<String> needRequestPermissionList = new ArrayList<>();

        for (String string : permissionName) {
            if (ContextCompat.checkSelfPermission(this, string)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(string);
            }
        }

        return needRequestPermissionList.size() <= 0;
    }

    public interface PremissionsCallback {
        void premissionFailed(String permissionName);

        void premissionSuccess(String permissionName);
    }
}
