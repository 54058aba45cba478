/*
 * Drives IabHelper against an InAppBillingStandIn registered through TestHost, using two RSA key
 * pairs so that one signature verifies under the helper's public key and the other does not. The
 * single test runs these steps in order on one helper: set-up, then an inventory query, then two
 * purchase flows. It checks that a second asynchronous call made while one is running throws
 * IabAsyncInProgressException. Listeners append results to the shared heard list, and each
 * assertion reads that list's last entry.
 */
package com.cynedex.wydsf.sdk.googleutil;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;
import com.cynedex.wydsf.TestHost;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * Its developerPayload "o1" equals the payload that both purchase flows pass, and its token
     * "t1" is read back through getToken at the end.
     */
    static final String JSON = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\",\"developerPayload\":\"o1\"}";
    /**
     * Shared by every listener in call order, so each step must have finished before its assertion
     * reads the last element.
     */
    final List<Object> heard = new ArrayList<>();
    Purchase bought;
    Inventory inv;

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and Base64-encodes the signature without line breaks,
     * the form placed in the signature extras and lists.
     */
    static String sign(KeyPair k, String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(k.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    /**
     * Builds the result Intent for the purchase screen: response code 0 plus the purchase data and
     * its signature.
     */
    static Intent paid(String json, String sig) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sig);
    }

    @Test
    public void signaturesAreCheckedAndOneOperationRunsAtATime() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The JSON is unchanged, but it is signed by the other key, so checking it against the
        // public key of keys fails.
        final String badSig = sign(other, JSON);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.registerBilling(new InAppBillingStandIn(act) { // owns one purchase signed by another key
            @Override
            public Bundle getPurchases(int v, String p, String t, String c) {
                Bundle b = super.getPurchases(v, p, t, c);
                // The two lists are parallel: the single data entry at index 0 pairs with the
                // single signature at index 0.
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(JSON)));
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(badSig)));
                return b;
            }
        });
        // The helper receives only the public half of keys, as its standard encoded form in
        // Base64.
        IabHelper helper = new IabHelper(act, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        helper.startSetup(r -> heard.add(r.getResponse()));
        assertTrue(TestHost.waitFor(() -> heard.contains(0)));

        // a worker-thread query: a second call meanwhile is refused; the listener runs on the main thread
        helper.queryInventoryAsync((r, i) -> {
            // Records the response only when the listener runs on the main looper; otherwise it
            // records "worker", and the -1003 check below fails.
            heard.add(Looper.myLooper() == Looper.getMainLooper() ? r.getResponse() : "worker");
            inv = i;
        });
        try {
            // Throwing here proves the query started above is still running, so the call is
            // refused before its null argument matters.
            helper.consumeAsync(null, (p, r) -> { });
            fail();
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        assertTrue(TestHost.waitFor(() -> inv != null));
        assertEquals(-1003, heard.get(heard.size() - 1));       // owned purchase with a bad signature
        assertEquals(new ArrayList<String>(), inv.getAllOwnedSkus()); // failed query: empty inventory

        // a purchase flow lasts until its result arrives
        IabHelper.OnIabPurchaseFinishedListener l = (r, p) -> { heard.add(r.getResponse()); bought = p; };
        helper.launchPurchaseFlow(act, "gem", 7, l, "o1");
        try {
            helper.queryInventoryAsync((r, i) -> { });
            fail();
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        // Request code 8 does not match the 7 given to launchPurchaseFlow, so the helper returns
        // false and the flow stays open for the call on the next line.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, paid(JSON, badSig)));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, paid(JSON, badSig)));
        assertEquals(-1003, heard.get(heard.size() - 1));
        assertEquals("o1", bought.getDeveloperPayload());       // handed over despite the failed check

        // Launching again is allowed because handleActivityResult with the matching code ended the
        // previous flow.
        helper.launchPurchaseFlow(act, "gem", 7, l, "o1");
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, paid(JSON, sign(keys, JSON))));
        assertEquals(0, heard.get(heard.size() - 1));
        assertEquals("t1", bought.getToken());
        helper.dispose();
    }
}
