package com.cynedex.wydsf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends Activity {
    private boolean isNeedCheck = true;
    private PremissionsCallback mCallback;
    private final String TAG = CheckPermissionsActivity.class.getSimpleName();

    public void requestPermissions(String permissionName, String... permissions) {
    }

    private void showExceptionDialog(String permissionName) {
    }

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
        void premissionFailed(String str);

        void premissionSuccess(String str);
    }
}
