package com.cynedex.wydsf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.IInAppBillingService;
import com.cynedex.wydsf.sdk.ADSDK;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.manager.CallBackManager;
import com.cynedex.wydsf.sdk.manager.FileUserInfoManager;
import com.cynedex.wydsf.sdk.util.SerializeUtils;
import com.gm88.server.SdkServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in tests: the SDK server, the Play Store's billing bind, granted permissions, a clean state. */
public final class TestHost {
    /**
     * One server per JVM, shared by every test class that calls server().
     */
    private static SdkServer server;
    private static File files;

    private TestHost() {
    }

    /**
     * Started on port 0 so the system picks a free port; later calls return the same server.
     */
    public static synchronized SdkServer server() {
        if (server == null) {
            try {
                server = SdkServer.start(0, files());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call so code that reads the sdk.server property reaches this server.
        System.setProperty("sdk.server", server.getBaseUrl());
        return server;
    }

    public static synchronized File files() {
        if (files == null) {
            try {
                // Created once and not removed here; tests put files such as game/game.json in it
                // for the server to serve.
                files = Files.createTempDirectory("sdk-server-files").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return files;
    }

    /**
     * Run before each test: puts the server back in html mode and clears static SDK state and
     * stored data so no test sees another's user or config.
     */
    public static void reset() {
        server().setMode("html");
        for (Class<?> c : new Class<?>[]{Config.class, GMSDK.class, CallBackManager.class, ADSDK.class,
                SerializeUtils.class, FileUserInfoManager.class}) {
            // Each of the six classes keeps its instance in mInstance; clearing it makes the next
            // getInstance build a fresh one.
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        ReflectionHelpers.setStaticField(GMSDK.class, "mActivity", null);
        ReflectionHelpers.setStaticField(Config.class, "gameId", null);
        ReflectionHelpers.setStaticField(Config.class, "isInit", false);
        ReflectionHelpers.setStaticField(Config.class, "mContext", null);
        ReflectionHelpers.setStaticField(Config.class, "packageName", "");
        Application app = RuntimeEnvironment.getApplication();
        // A device's external storage is mounted; Robolectric's is not until told so.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A device has an Android ID, also read through Settings.System, and often no phone number;
        // Robolectric's has no ID until one is put.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // Clears that directory on external storage so files from an earlier test do not carry
        // over.
        delete(new File(android.os.Environment.getExternalStorageDirectory(), "guaimao"));
        // list() gives null when the prefs directory does not exist yet, which is treated as no
        // files.
        String[] prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String name : prefs == null ? new String[0] : prefs) {
            // File names end in ".xml", while getSharedPreferences takes the bare name; commit
            // writes before the next test starts.
            app.getSharedPreferences(name.replace(".xml", ""), 0).edit().clear().commit();
        }
    }

    public static void grantPermissions() {
        // A fixed set of three permissions for tests; StartApp grants whatever the app asks for
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    public static void registerBilling(IInAppBillingService.Stub service) {
        // Robolectric routes bindService for an intent equal to this one, with the same action and
        // package, to the given binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    }

    public static boolean waitFor(BooleanSupplier condition) {
        // Up to 500 rounds with 20 ms sleeps, so about ten seconds plus idle time; the caller
        // decides whether a timeout fails.
        for (int i = 0; i < 500; i++) {
            // Idles before each check so runnables posted to the main thread run and can make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports a timeout instead of throwing.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    private static void delete(File file) {
        // listFiles is null for plain files and missing paths, so recursion stops there; children
        // are removed before their directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
