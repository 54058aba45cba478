/*
 * Start screen that initialises GMSDK, obtains storage and phone-state permissions, then starts
 * the SDK login. The callback is set before initMainActivity so it is in place for the init
 * result. On ACTION_INIT_SUCC, or when the image is tapped, permissions are checked first and
 * login runs only if they are already granted. Otherwise login waits for
 * onRequestPermissionsResult, which logs in when the result helper accepts the grant or shows a
 * long toast asking for the permissions.
 */
package com.cynedex.wydsf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.GMActionCode;
import com.cynedex.wydsf.sdk.manager.GMCallback;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;
import com.cynedex.wydsf.sdk.permission.PermissionUtils;
import com.cynedex.wydsf.sdk.permission.request.IRequestPermissions;
import com.cynedex.wydsf.sdk.permission.request.RequestPermissions;
import com.cynedex.wydsf.sdk.permission.requestresult.IRequestPermissionsResult;
import com.cynedex.wydsf.sdk.permission.requestresult.RequestPermissionsResultSetApp;
import com.cynedex.wydsf.sdk.util.SharedPreferencesUtil;

public class OverSeaFaceActivity extends Activity {
    IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GMSDK.setCallBack(new GMCallback() {
            @Override
            public void onCallBack(Message msg) {
                switch (msg.what) {
                    case GMActionCode.ACTION_GAME_EXIT://关闭 activity
                        finish();
                        break;
                    case GMActionCode.ACTION_INIT_SUCC:
                        // Stops here while permissions are still pending; the permission result
                        // callback continues the flow.
                        if (!requestPermissions()) return;
                        // The first-open flag defaults to true when unset, so activation is
                        // reported whenever the flag is missing or still true.
                        if (SharedPreferencesUtil.getBoolean("gm_is_first_to_open", true)) {
                            GmHttpManager.doActiveGame(OverSeaFaceActivity.this);
                        }
                        GMSDK.getInstance().dologin();
                        break;
                }
            }
        });
        GMSDK.initMainActivity(this, "1665");
        setContentView(R.layout.demo_activity);
        imageView = findViewById(R.id.img_main);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!requestPermissions()) return;
                GMSDK.getInstance().dologin();
            }
        });
    }

    /**
     * All three permissions go into one request under ResultCode1, and callers continue to login
     * only on a true return.
     */
    private boolean requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        return requestPermissions.requestPermissions(this, permissions, PermissionUtils.ResultCode1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result helper decides from the returned arrays whether login can go ahead.
        if (requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults)) {
            GMSDK.getInstance().dologin();
        } else {
            String info = "APP 권한을 승인해주세요 ,  그렇지 않으면 정상적인 프로그램 사용이 불가능 합니다.";
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        }
    }

    private void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
