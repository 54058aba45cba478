/*
 * Exercises PayInfoOrder's store of failed pay notifications. doPaySucc adds entries under the
 * notify_url of the Payinfo in Config, and dogetNotifyFailedPosition finds them by purchase id.
 * doNotifySucc removes an entry by its data and signature, or posts the entries for chosen skus.
 * PayFailedService retries whatever is stored. restart() drops SerializeUtils' static instance, so
 * the next read comes from a fresh instance and shows what persisted.
 */
package com.cynedex.wydsf.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cynedex.wydsf.TestHost;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.googleutil.Purchase;
import com.cynedex.wydsf.sdk.model.PayNotify;
import com.cynedex.wydsf.sdk.model.Payinfo;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Stored pay notifications, their retry through PayFailedService, and the store's rules. */
@RunWith(RobolectricTestRunner.class)
public class PayInfoOrderTest {
    private String base;

    @Before
    public void setUp() {
        TestHost.reset();
        base = TestHost.server().getBaseUrl();
        GMSDK.initActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Each stored signature is "sig-" plus the data, so doNotifySucc can later be given the exact
     * pair or a wrong one.
     */
    private static void store(String notifyUrl, String sku, String data, Purchase purchase) {
        Payinfo info = new Payinfo();
        info.setNotify_url(notifyUrl);
        Config.getInstance().setmPayInfo(info);
        PayInfoOrder.doPaySucc(0, data, "sig-" + data, sku, purchase);
    }

    private static void restart() {
        ReflectionHelpers.setStaticField(SerializeUtils.class, "mInstance", null);
    }

    @Test
    public void serviceRetriesEachToItsAddressRemovingAcceptedAfterRestart() throws Exception {
        // The sku.b entry goes to /refused, which the test expects the server not to accept, so it
        // remains after the retry.
        store(base + "/refused", "sku.b", "dB", null);
        store(base + "/notify", "sku.a", "dA", new Purchase("inapp", "{\"productId\":\"sku.a\"}", "sig-dA"));
        restart();
        // The entry stored last comes first, so index 0 is sku.a, and its Purchase is still
        // present after the restart.
        assertNotNull(PayInfoOrder.doGetNotifyFailed().get(0).getPurchase());

        // The service is created and started with flags 0 and start id 1; the test then waits for
        // it to stop itself.
        final PayFailedService service = Robolectric.buildService(PayFailedService.class).create().startCommand(0, 1).get();
        assertTrue(TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        restart();
        List<PayNotify> left = PayInfoOrder.doGetNotifyFailed();
        assertEquals(1, left.size());
        assertEquals("sku.b", left.get(0).getPurchaseId());
        assertEquals(base + "/refused", left.get(0).getNotifyUrl());
    }

    @Test
    public void positionsReplacementAndRemoval() {
        store(base + "/notify", "sku.a", "dA", null);
        store(base + "/notify", "sku.b", "dB", null);
        // Newest first: sku.b was stored after sku.a, so it sits at 0 and sku.a at 1; an unknown
        // id gives -1.
        assertEquals(0, PayInfoOrder.dogetNotifyFailedPosition("sku.b"));
        assertEquals(1, PayInfoOrder.dogetNotifyFailedPosition("sku.a"));
        assertEquals(-1, PayInfoOrder.dogetNotifyFailedPosition("sku.x"));

        // Stored again with no Payinfo in force: moved first, one per purchase id, its address kept.
        Config.getInstance().setmPayInfo(null);
        // With no Payinfo in Config, the replacement for sku.a keeps the address of its earlier
        // entry.
        PayInfoOrder.doPaySucc(0, "dA2", "sig-dA2", "sku.a", null);
        List<PayNotify> list = PayInfoOrder.doGetNotifyFailed();
        assertEquals(2, list.size());
        assertEquals("dA2", list.get(0).getPurchaseData());
        assertEquals(base + "/notify", list.get(0).getNotifyUrl());

        // The signature does not match the stored "sig-dB", so the sku.b entry stays.
        PayInfoOrder.doNotifySucc("dB", "sig-wrong");
        // The exact data and signature pair removes the sku.a entry, leaving sku.b at position 0.
        PayInfoOrder.doNotifySucc("dA2", "sig-dA2");
        restart();
        assertEquals(-1, PayInfoOrder.dogetNotifyFailedPosition("sku.a"));
        assertEquals(0, PayInfoOrder.dogetNotifyFailedPosition("sku.b"));

        PayInfoOrder.doDeleteAll();
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        restart();
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }

    @Test
    public void notifySuccForSkusPostsOnlyThose() throws Exception {
        store(base + "/notify", "sku.a", "dA", null);
        store(base + "/notify", "sku.c", "dC", null);
        // Only the listed sku is posted and removed; sku.c must stay at position 0.
        PayInfoOrder.doNotifySucc(Collections.singletonList("sku.a"));
        assertTrue(TestHost.waitFor(() -> PayInfoOrder.dogetNotifyFailedPosition("sku.a") == -1));
        // The pause gives any other post time to finish before sku.c is checked.
        Thread.sleep(200);
        assertEquals(0, PayInfoOrder.dogetNotifyFailedPosition("sku.c"));
    }
}
