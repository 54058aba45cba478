/*
 * Checks the form fields that GmHttpManager posts to the TestHost SdkServer for role updates,
 * click logs, pay-exception logs and share requests. Before each test, setUp resets TestHost,
 * grants permissions and initialises GMSDK with game id "1665", which the posts carry as game_id
 * or id. The first test puts a User in Config so that token and user_id come from it. The second
 * sets no user and expects empty strings for both.
 */
package com.cynedex.wydsf.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynedex.wydsf.TestHost;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.server.SdkServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Role update, click log, pay-exception log and share info reach the server with the fields the code puts. */
@RunWith(RobolectricTestRunner.class)
public class GmHttpManagerTest {

    /**
     * Records each request it receives, grouped by the action name that posted() and the
     * assertions use.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        TestHost.reset();
        TestHost.grantPermissions();
        server = TestHost.server();
        // "1665" is the value the role and share assertions expect back as game_id and id.
        GMSDK.initMainActivity(Robolectric.buildActivity(Activity.class).setup().get(), "1665");
    }

    /** Runs the call and returns the fields of the one request it posts with that action. */
    private Map<String, String> posted(String action, Runnable call) {
        // Counting first lets the wait target exactly one new request, even when requests with the
        // same action are already recorded.
        int before = server.getRequests(action).size();
        call.run();
        assertTrue(action, TestHost.waitFor(() -> server.getRequests(action).size() == before + 1));
        List<Map<String, String>> all = server.getRequests(action);
        // The newest request is the one this call posted, because the wait above saw the count
        // rise by exactly one.
        return all.get(all.size() - 1);
    }

    @Test
    public void loggedInCallsCarryTheirFieldsAndTheUsersToken() {
        User user = new User();
        user.setToken("tk1");
        user.setUid("u1");
        // All four calls below read the token from this user, and the pay-exception log also reads
        // its uid as user_id.
        Config.getInstance().setmUser(user);

        Map<String, String> role = posted("system.update_role",
                () -> GmHttpManager.doUpadateRole("1", "30", "영웅", "s2", "r9"));
        assertEquals("1665", role.get("game_id"));
        assertEquals("tk1", role.get("token"));
        assertEquals("1", role.get("status"));
        assertEquals("30", role.get("game_level"));
        assertEquals("영웅", role.get("role_name"));
        assertEquals("s2", role.get("server_id"));
        assertEquals("r9", role.get("role_id"));
        // The test passes neither promote nor version; their values come from the code under test,
        // so they change only if that code changes.
        assertEquals("17", role.get("promote"));
        // device_info is a JSON string, so only one key/value pair inside it is checked.
        assertTrue(role.get("device_info").contains("\"oc\":\"android\""));

        Map<String, String> click = posted("system.user_log_page",
                () -> GmHttpManager.logClickEvent("click", "login_page"));
        assertEquals("click", click.get("type"));
        assertEquals("login_page", click.get("page_name"));
        assertEquals("tk1", click.get("token"));
        assertEquals("14", click.get("version"));

        Map<String, String> pay = posted("order.exception", () -> GmHttpManager.logPayExceptionEvent("{\"x\":1}"));
        assertEquals("{\"x\":1}", pay.get("data"));
        assertEquals("google", pay.get("payment_code"));
        assertEquals("tk1", pay.get("token"));
        assertEquals("u1", pay.get("user_id"));

        final AtomicReference<String> reply = new AtomicReference<>();
        Map<String, String> share = posted("game.share", () -> GmHttpManager.getShareInfo("s7", "invite",
                new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        reply.set(response);
                    }
                }));
        assertEquals("1665", share.get("id"));
        assertEquals("tk1", share.get("token"));
        assertEquals("s7", share.get("share_id"));
        assertEquals("invite", share.get("name"));
        // The callback arrives asynchronously, so the test waits until the reply echoes the
        // share_id it sent.
        assertTrue(TestHost.waitFor(() -> reply.get() != null && reply.get().contains("\"share_id\":\"s7\"")));
    }

    @Test
    public void loggedOutReportsSendEmptyTokenAndUserId() {
        // No user is set in this test, so token must be posted as an empty string rather than
        // omitted.
        assertEquals("", posted("system.update_role",
                () -> GmHttpManager.doUpadateRole("0", "1", "r", "s", "1")).get("token"));
        Map<String, String> pay = posted("order.exception", () -> GmHttpManager.logPayExceptionEvent("d"));
        assertEquals("", pay.get("token"));
        assertEquals("", pay.get("user_id"));
    }
}
