/*
 * Launches the app from its launcher activity under Robolectric and prints what each screen shows
 * to standard output. The host is prepared first: state is reset, the SDK server is started and
 * its address printed, and the billing bind is registered. Any permissions the launcher asks for
 * are granted and reported back to it. The launcher's first started intent that names a component
 * is then built as the next screen, and once a fragment fills its content view, that screen is
 * printed too. Printing walks the view tree depth-first.
 */
package com.cynedex.wydsf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a user would, with Robolectric as the device (README: mvn test -Dtest=StartApp).
 * It does the host's part only: the SDK server stand-in, the billing bind, the permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        TestHost.reset();
        System.out.println("SDK server stand-in at " + TestHost.server().getBaseUrl());
        // Registered before the launcher is built, so a bind the app makes to billing resolves to
        // this service.
        TestHost.registerBilling(new InAppBillingStandIn(RuntimeEnvironment.getApplication()));

        OverSeaFaceActivity launcher = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        print(launcher);
        // Null when the launcher requested nothing; the grant step is then skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("The app asks for " + Arrays.toString(asked.requestedPermissions) + ": granted");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // One result per requested permission, all PERMISSION_GRANTED, as a device does after
            // the user accepts.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Implicit intents carry no component and cannot be built as an activity, so they are
        // skipped.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(launcher).getNextStartedActivity();
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity login = Robolectric.buildActivity(screen, next).setup().get();
        // The wait's result is ignored; the screen is printed as it stands after at most about ten
        // seconds.
        TestHost.waitFor(() -> login.getFragmentManager().findFragmentById(android.R.id.content) != null);
        print(login);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews and print their labels; an empty TextView prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  (image: " + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
