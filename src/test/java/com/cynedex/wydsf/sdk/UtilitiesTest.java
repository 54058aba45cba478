/*
 * Tests SDK helpers under Robolectric after TestHost.reset and GMSDK.initActivity with a plain
 * activity. The helpers covered are FileProviderUtils URI mapping, device and Config values before
 * and after setGameId and phone permission, ScreenUtils heights, the UserControl toast,
 * CustomProgressDialog, and GMSDK's signature hash. Unlike MainActivityTest, setUp grants no
 * permissions, so the device helpers start without phone access.
 */
package com.cynedex.wydsf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynedex.wydsf.R;
import com.cynedex.wydsf.TestHost;
import com.cynedex.wydsf.sdk.android7.uri.FileProviderUtils;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.base.DeviceInfo;
import com.cynedex.wydsf.sdk.util.ScreenUtils;
import com.cynedex.wydsf.sdk.widget.CustomProgressDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The SDK's utilities return what their comments say on this host. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * A plain activity, rebuilt for each test and handed to the SDK in setUp.
     */
    private Activity activity;

    @Before
    public void setUp() {
        TestHost.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GMSDK.initActivity(activity);
    }

    @Test
    public void fileProviderGivesContentUriWithGrantsAndRefusesOtherPaths() {
        Intent intent = new Intent();
        // A file under the files directory maps to the "files" path of the provider authority; the
        // final false leaves only the read grant flag set.
        FileProviderUtils.setIntentDataAndType(activity, intent, "text/plain", new File(activity.getFilesDir(), "a.txt"), false);
        assertEquals("content://com.cynedex.wydsf.FileProvider/files/a.txt", intent.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        try {
            // A path outside every configured root is refused with IllegalArgumentException.
            FileProviderUtils.uriFromFile(activity, new File("/outside/a.txt"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void deviceHelpersAreEmptyWithoutPhonePermissionAndConfigResolvesIdsAfterSetGameId() throws Exception {
        // Without READ_PHONE_STATE both IMEI helpers return an empty string.
        assertEquals("", Config.getIMEI(activity));
        assertEquals("", DeviceInfo.getIMEI(activity));
        assertEquals("", Config.getDeviceNo());
        JSONObject info = new JSONObject(Config.getDeviceInfo());
        assertEquals("android", info.getString("oc"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osv"));
        assertEquals("", info.getString("imei"));
        // Two lowercase hex digits per byte, sign ignored: 0x0A gives "0a" and (byte) 0xFF gives
        // "ff".
        assertEquals("0aff", Config.byte2hex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("1.0.0", Config.getSDKVersion());
        assertEquals("17", Config.getInstance().getPromoteName());

        Config.getInstance().setGameId("1665");
        // setGameId is what turns isInitPlatform on.
        assertTrue(Config.isInitPlatform());
        assertEquals(R.layout.demo_activity, Config.getLayoutByName("demo_activity"));
        // An unknown layout name gives 0 rather than an exception.
        assertEquals(0, Config.getLayoutByName("no_such_layout"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", Config.getIMEI(activity));
        // Once the permission is granted the two helpers differ: Config stays "", while DeviceInfo
        // returns the string "null".
        assertEquals("null", DeviceInfo.getIMEI(activity));
    }

    @Test
    public void screenWithoutNavigationBarAndUserControlToast() {
        assertTrue(ScreenUtils.getHeight(activity) > 0);
        // Robolectric's screen has no navigation bar, so the usable and real heights match.
        assertEquals(ScreenUtils.getRealHeight(activity), ScreenUtils.getHeight(activity));

        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
        // The toast is posted to the main thread and appears only after the looper idles.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 로딩 실패,다시 로그인하세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogShowsPercentAndIgnoresBack() {
        CustomProgressDialog dialog = new CustomProgressDialog(activity, 0);
        dialog.show();
        // 42 sets the bar to 42 and the label to "42%".
        dialog.setContent(42);
        assertEquals(42, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("42%", ((TextView) dialog.findViewById(R.id.loadingTv)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingIv).getVisibility());
        dialog.onBackPressed();
        // Back does not dismiss this dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void signInfoIsHashOfSignatures() {
        // An installed app is signed; the host gives the package two signatures.
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature("0a"), new Signature("0b")};
        // The expected value is the hashCode of the signatures' strings joined in order: "0a" +
        // "0b" gives "0a0b".
        assertEquals("0a0b".hashCode(), GMSDK.getInstance().getSingInfo());
    }
}
