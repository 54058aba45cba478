/*
 * Robolectric tests of two permission flows. OverSeaFaceActivity, at launch, asks for the storage
 * and phone permissions and opens LoginActivity once they are granted. CheckPermissionsActivity
 * asks only for what is missing and reports each answer through its callback. A refusal in either
 * flow must show a dialog whose positive button opens this app's settings page.
 */
package com.cynedex.wydsf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.cynedex.wydsf.sdk.permission.PermissionUtils;
import com.cynedex.wydsf.sdk.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's permission flow and the permission base activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPermissionsTest {
    /**
     * The launcher is expected to request these three in exactly this order.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        // Runs before every test; refusedThenGrantedLaunch depends on no permissions being granted
        // at its start, since it expects all three to be requested.
        TestHost.reset();
    }

    private static void assertLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    private static void assertSettingsOffered(android.app.Activity a) {
        // Clicking the latest dialog's positive button and then idling the main looper lets any
        // posted work finish before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must point at this package, written as "package:" plus the package
        // name.
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }

    /** Granted permissions lead straight to the login screen; a tap on the image opens it again. */
    @Test
    public void grantedLaunchOpensLogin() {
        TestHost.grantPermissions();
        OverSeaFaceActivity a = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        // With permissions already granted, setup starts the login screen without any request.
        assertLogin(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.img_main).performClick();
        assertLogin(shadowOf(a).getNextStartedActivity());
    }

    /** Missing permissions are asked; a refusal toasts and offers the settings; a grant opens the login. */
    @Test
    public void refusedThenGrantedLaunch() {
        OverSeaFaceActivity a = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(PermissionUtils.ResultCode1, req.requestCode);
        assertArrayEquals(ALL, req.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action;
        // reading it here also takes it off the queue before the later checks.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());

        int d = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(req.requestCode, ALL, new int[]{d, d, d});
        assertEquals("APP 권한을 승인해주세요 ,  그렇지 않으면 정상적인 프로그램 사용이 불가능 합니다.", ShadowToast.getTextOfLatestToast());
        assertSettingsOffered(a);
        // After the refusal only the settings intent was started, so the login screen stays
        // closed.
        assertNull(shadowOf(a).getNextStartedActivity());

        TestHost.grantPermissions();
        int g = PackageManager.PERMISSION_GRANTED;
        // The same request code, now with every permission granted, must start the login screen.
        a.onRequestPermissionsResult(req.requestCode, ALL, new int[]{g, g, g});
        assertLogin(shadowOf(a).getNextStartedActivity());
    }

    /** Only missing permissions are asked; the answer reaches the callback; a refusal offers the settings. */
    @Test
    public void checkPermissionsActivity() {
        // Phone state is granted up front, so the first request needs no system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CheckPermissionsActivity a = Robolectric.buildActivity(CheckPermissionsActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        a.setPremissionsCallback(new CheckPermissionsActivity.PremissionsCallback() {
            public void premissionFailed(String str) {
                calls.add("failed " + str);
            }

            public void premissionSuccess(String str) {
                calls.add("success " + str);
            }
        });
        a.requestPermissions("phone", Manifest.permission.READ_PHONE_STATE);
        // No request was made at all, yet the callback still reports success for "phone".
        assertNull(shadowOf(a).getLastRequestedPermission());

        a.requestPermissions("storage", Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Only the missing storage permission is asked for, even though phone state was passed
        // too.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal dialog names the group that was passed to requestPermissions.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("storage"));
        assertSettingsOffered(a);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The callback order is one success for phone, then a failure and a success for storage,
        // each carrying its group name.
        assertEquals("[success phone, failed storage, success storage]", calls.toString());
    }
}
