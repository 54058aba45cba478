/*
 * Runs LoginActivity and PayActivity against InAppBillingStandIn subclasses registered with
 * TestHost. It checks what reaches the server's notify endpoint, what PayInfoOrder keeps as failed
 * notifications, and what GMSDK's callback receives. login() builds LoginActivity from the intent
 * the launcher started. pay() sets up a game activity, a Payinfo and a payInfo call, then builds
 * PayActivity and waits for the buy screen request. Each purchase test then either leaves the buy
 * unanswered or feeds a paid result back through onActivityResult.
 */
package com.cynedex.wydsf.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingStandIn;
import com.cynedex.wydsf.OverSeaFaceActivity;
import com.cynedex.wydsf.R;
import com.cynedex.wydsf.TestHost;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.googleutil.Purchase;
import com.cynedex.wydsf.sdk.model.Payinfo;
import com.cynedex.wydsf.sdk.util.PayInfoOrder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login screen's billing set-up and reconcile, and a purchase, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    /** Test-only: the Play Store answering paid — the buy completes (the test hands back its result), consuming it succeeds. */
    static class PaidBilling extends InAppBillingStandIn {
        /**
         * A copy-on-write list, because the test reads it in a wait loop while consumePurchase
         * records tokens.
         */
        final List<String> consumed = new CopyOnWriteArrayList<>();
        String sku, payload;

        PaidBilling(Context c) {
            super(c);
        }

        @Override
        public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
            // Captures the sku and payload the code asks to buy, so the test can build purchase
            // data that matches them.
            this.sku = sku;
            this.payload = payload;
            return super.getBuyIntent(v, p, sku, t, payload);
        }

        @Override
        public int consumePurchase(int v, String p, String token) {
            // Only the token built as "tok-" plus the captured sku counts as consumed with result
            // 0; any other token goes to the base class.
            if (!token.equals("tok-" + sku)) return super.consumePurchase(v, p, token);
            consumed.add(token);
            return 0;
        }
    }

    Application app;
    /**
     * Each entry is the callback message's what and obj joined by a colon, for example
     * "200:order-gem_120".
     */
    final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestHost.reset();
        TestHost.grantPermissions();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Matches on exact equality of the INAPP_PURCHASE_DATA field against every request recorded
     * for the notify action.
     */
    static boolean notified(String data) {
        for (Map<String, String> r : TestHost.server().getRequests("notify")) {
            if (data.equals(r.get("INAPP_PURCHASE_DATA"))) return true;
        }
        return false;
    }

    static LoginActivity login(Activity launcher) {
        // getNextStartedActivity removes the intent it returns, so each launcher yields one
        // LoginActivity.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void j3StoredNotificationsNoLongerOwnedArePosted() throws Exception {
        TestHost.registerBilling(new InAppBillingStandIn(app));
        Payinfo info = new Payinfo();
        info.setNotify_url(TestHost.server().getBaseUrl() + "/notify");
        Config.getInstance().setmPayInfo(info);
        Activity launcher = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        String data = "{\"productId\":\"gem_j3\",\"purchaseToken\":\"tok-j3\"}";
        // Stores the notification as failed before LoginActivity starts; the test then expects the
        // login screen to post it to notify_url and empty the store.
        PayInfoOrder.doPaySucc(0, data, "sig", "gem_j3", new Purchase("inapp", data, "sig"));
        LoginActivity a = login(launcher);
        assertTrue(TestHost.waitFor(() -> notified(data) && PayInfoOrder.doGetNotifyFailed().isEmpty()));
        // The login screen must still reach LoginFragment after the notification work.
        assertTrue(TestHost.waitFor(() -> a.getFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment));
    }

    @Test
    public void j3BillingUnavailableShowsToast() {
        // With no billing service registered, the expected toast is the gm_get_google_plugin
        // string.
        login(Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get()); // nothing registered for the billing bind: no Play Store
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.gm_get_google_plugin).equals(ShadowToast.getTextOfLatestToast())));
    }

    PayActivity pay(String sku) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before initMainActivity and payInfo, so every message from the purchase is
        // recorded.
        GMSDK.setCallBack(m -> calls.add(m.what + ":" + m.obj));
        GMSDK.initMainActivity(game, "1665");
        Payinfo info = new Payinfo();
        info.setPurchaseId(sku);
        info.setOrderId("order-" + sku);
        info.setNotify_url(TestHost.server().getBaseUrl() + "/notify");
        Config.getInstance().setmPayInfo(info);
        // The order id and sku passed here must match the Payinfo above, because the assertions
        // look for "order-" plus the sku.
        GMSDK.getInstance().payInfo("order-" + sku, sku);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // PayActivity is expected to ask for the buy screen through an IntentSender; no purchase
        // step can be checked until it has.
        assertTrue(TestHost.waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null)); // buy screen asked for
        return pay;
    }

    @Test
    public void j12UnpaidNoPaymentReported() {
        TestHost.registerBilling(new InAppBillingStandIn(app));
        PayActivity pay = pay("gem_60");
        // The plain InAppBillingStandIn never answers the buy, so nothing after this request
        // happens.
        assertEquals(1001, shadowOf(pay).getLastIntentSenderRequest().requestCode);
        TestHost.waitFor(() -> true);
        // No "200" message may appear; the message list is printed if one does.
        assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("200")));
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }

    @Test
    public void j12PaidIsNotifiedConsumedAndReported() {
        PaidBilling billing = new PaidBilling(app);
        TestHost.registerBilling(billing);
        PayActivity pay = pay("gem_120");
        ShadowActivity.IntentSenderRequest buy = shadowOf(pay).getLastIntentSenderRequest();
        // Built from the captured sku and payload, so the token is "tok-gem_120", which is the
        // only token PaidBilling.consumePurchase accepts.
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"" + billing.sku + "\",\"purchaseToken\":\"tok-" + billing.sku
                + "\",\"developerPayload\":\"" + billing.payload + "\"}";
        // Hands back the result under the same request code the buy was started with, together
        // with a fixed signature string.
        shadowOf(pay).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        // Asserted without waiting, so the success message is expected by the time
        // callOnActivityResult returns.
        assertTrue(calls.contains("200:order-gem_120"));
        // Consumption happens later, so the test waits for it before checking the notification and
        // the failed store.
        assertTrue(TestHost.waitFor(() -> billing.consumed.contains("tok-gem_120")));
        assertTrue(notified(data));
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }
}
