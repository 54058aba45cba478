/*
 * Walks the SDK login flow that starts from OverSeaFaceActivity. Each test builds LoginActivity
 * from the intent the launcher started and clicks views by id. It then checks which Fragment fills
 * android.R.id.content, which activity starts next, what the TestHost server received, and what
 * Config and FileUserInfoManager hold. setUp resets TestHost, grants permissions and registers a
 * plain InAppBillingStandIn before it builds the launcher. The small helpers share the repeated
 * steps: waiting for a fragment, taking the next started intent, checking a completed login, and
 * reading the newest request for an action.
 */
package com.cynedex.wydsf.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.cynedex.wydsf.MainActivity;
import com.cynedex.wydsf.OverSeaFaceActivity;
import com.cynedex.wydsf.R;
import com.cynedex.wydsf.TestHost;
import com.cynedex.wydsf.WebLoginActivity;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.listenner.HttpRequestCallback;
import com.cynedex.wydsf.sdk.manager.FileUserInfoManager;
import com.cynedex.wydsf.sdk.manager.GmHttpManager;
import com.gm.wzsgdcz.sdk.model.User;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login screens from the launcher on, against the SDK server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private Application app;
    private Activity launcher;

    @Before
    public void setUp() {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        TestHost.grantPermissions();
        TestHost.registerBilling(new InAppBillingStandIn(app));
        // Built last, after billing is registered; each test's login() reads the intent this
        // launcher started.
        launcher = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
    }

    private LoginActivity login() {
        // Takes and removes the launcher's started intent, so login() can run only once per test.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The first fragment appears asynchronously, so the helper waits until the content
        // container holds one.
        assertTrue(TestHost.waitFor(() -> shown(a) != null));
        return a;
    }

    private static Fragment shown(Activity a) {
        // Returns null while no fragment fills the content container.
        return a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestHost.waitFor(() -> true);
    }

    private static Intent started(Activity a) {
        // peekNextStartedActivity leaves the intent in place, so the next line can take it; the
        // wait fails the test if nothing is started.
        assertTrue(TestHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A login counts as complete when all of these hold: MainActivity starts with the uid extra,
     * Config holds a user with that uid, and the saved list has it first.
     */
    private static void assertMain(Activity a, String uid) {
        Intent main = started(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(uid, main.getStringExtra("uid"));
        assertEquals(uid, Config.getInstance().getmUser().getUid());
        assertEquals(uid, FileUserInfoManager.getInstance().getUserList().get(0).getUid());
    }

    private static Map<String, String> last(String action) {
        List<Map<String, String>> r = TestHost.server().getRequests(action);
        // Returns the most recent request for the action; with none recorded, get(-1) throws.
        return r.get(r.size() - 1);
    }

    /** With no saved user, visitor login reaches the game screen with its uid. */
    @Test
    public void visitorLoginFromPlainLoginScreen() {
        LoginActivity a = login();
        assertTrue(shown(a) instanceof LoginFragment);
        click(a, R.id.tv_login_by_fast);
        assertTrue(shown(a) instanceof FastLoginFragment);
        // Counted before the confirm click, so exactly one fastlogin request can be attributed to
        // it.
        int before = TestHost.server().getRequests("user.fastlogin").size();
        click(a, R.id.tv_id_card_info_tips_confirm_gm);
        Intent main = started(a);
        assertEquals(before + 1, TestHost.server().getRequests("user.fastlogin").size());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Config.getInstance().getmUser().getUid(), main.getStringExtra("uid"));
        // setUp reset TestHost, so the visitor is the only saved user.
        assertEquals(1, FileUserInfoManager.getInstance().getUserList().size());
        assertTrue(a.isFinishing());
    }

    /** A failed visitor login toasts "로그인 실패" and stays; cancel goes back to LoginFragment. */
    @Test
    public void visitorLoginFailureStaysAndCancelReturns() {
        LoginActivity a = login();
        click(a, R.id.tv_login_by_fast);
        // Points the sdk.server property at loopback port 1, where no server is expected to
        // listen, so the login request fails.
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        try {
            click(a, R.id.tv_id_card_info_tips_confirm_gm);
            assertTrue(TestHost.waitFor(() -> "로그인 실패".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // Runs even when the assertion fails, so TestHost.server() is called before any later
            // step.
            TestHost.server();
        }
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());
        // After the failure the visitor confirm screen stays in place, so its cancel button can be
        // clicked next.
        assertTrue(shown(a) instanceof FastLoginFragment);
        click(a, R.id.tv_id_card_info_tips_cancel_gm);
        assertTrue(shown(a) instanceof LoginFragment);
        assertFalse(a.isFinishing());
    }

    /** A foreign link opens outside; the page's GmGameInfo.loginSucc with a good, a refused and a malformed reply. */
    @Test
    public void webLoginReplies() throws Exception {
        LoginActivity a = login();
        click(a, R.id.tv_login_by_google);
        Intent page = started(a);
        // The Google button starts the web login page with open_code=google in its url.
        assertTrue(page.getStringExtra("url").contains("open_code=google"));
        WebLoginActivity site = Robolectric.buildActivity(WebLoginActivity.class, page).setup().get();
        WebView view = site.findViewById(R.id.weblogin_wv);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String google = "https://accounts.google.com/o/oauth2/auth";
        // The Google address is loaded inside the WebView, while the other host is started
        // outside, with its address as the intent data.
        client.shouldOverrideUrlLoading(view, google);
        client.shouldOverrideUrlLoading(view, "https://other.example/login");
        assertEquals(google, shadowOf(view).getLastLoadedUrl());
        assertEquals("https://other.example/login", started(site).getDataString());
        String good = "{\"status\":true,\"uid\":\"77\",\"token\":\"t77\",\"nickname\":\"n\",\"days\":0,\"new_user\":false}";
        // Each reply gets a fresh WebLoginActivity built from the same page intent.
        WebLoginActivity w = web(page, good);
        assertMain(w, "77");

        w = web(page, "{\"status\":false,\"errortext\":\"no\"}");
        // status false shows this toast, finishes the page and starts nothing.
        assertTrue(TestHost.waitFor(() -> " 로딩 실패,다시 로그인하세요.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(w.isFinishing());
        assertNull(shadowOf(w).peekNextStartedActivity());

        // A reply that is not JSON also finishes the page without starting MainActivity.
        w = web(page, "<html>");
        assertTrue(w.isFinishing());
        assertNull(shadowOf(w).peekNextStartedActivity());
        // Only uid 77 from the good reply was saved; the refused and malformed replies added no
        // user.
        assertEquals(1, FileUserInfoManager.getInstance().getUserList().size());
    }

    /**
     * Builds a WebLoginActivity and calls loginSucc by reflection on the object registered as
     * GmGameInfo, as the page's JavaScript would. setAccessible lets the call through even when
     * that object's class is not public.
     */
    private static WebLoginActivity web(Intent intent, String reply) throws Exception {
        WebLoginActivity w = Robolectric.buildActivity(WebLoginActivity.class, intent).setup().get();
        Object js = shadowOf((WebView) w.findViewById(R.id.weblogin_wv)).getJavascriptInterface("GmGameInfo");
        Method m = js.getClass().getMethod("loginSucc", String.class);
        m.setAccessible(true);
        m.invoke(js, reply);
        return w;
    }

    /** LINE login through the LINE stand-in screen, then user.connect. */
    @Test
    public void lineLogin() {
        LoginActivity a = login();
        click(a, R.id.tv_login_by_line);
        // The LINE button starts an activity for result with request code 222.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(222, req.requestCode);
        // Cleared so that started(a) later sees only the MainActivity intent, not the LINE
        // request.
        shadowOf(a).clearNextStartedActivities();
        LineAuthenticationActivity line = Robolectric.buildActivity(LineAuthenticationActivity.class, req.intent).setup().get();
        // The view tagged line_login on the LINE screen sets its result and finishes it.
        line.getWindow().getDecorView().findViewWithTag("line_login").performClick();
        assertTrue(line.isFinishing());
        // Delivers the LINE screen's result code and intent back to LoginActivity.
        shadowOf(a).receiveResult(req.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        Intent main = started(a);
        // The LINE result leads to a user.connect request with open_code line.
        assertEquals("line", last("user.connect").get("open_code"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Config.getInstance().getmUser().getUid(), main.getStringExtra("uid"));
        assertTrue(a.isFinishing());
    }

    /** With a saved user, the newest saved user logs in by its token. */
    @Test
    public void returningUserLogsInByToken() {
        // A fast login creates a real user on the server and saves it locally; Config is then
        // cleared so LoginActivity must start from the saved list.
        GmHttpManager.doFastLogin(launcher, new HttpRequestCallback());
        assertTrue(TestHost.waitFor(() -> Config.getInstance().getmUser() != null));
        User saved = Config.getInstance().getmUser();
        Config.getInstance().setmUser(null);
        LoginActivity a = login();
        // A saved user exists, so the screen opens on SpecialLoginFragment and shows that user's
        // nickname.
        assertTrue(shown(a) instanceof SpecialLoginFragment);
        assertEquals(saved.getNickname(), ((TextView) a.findViewById(R.id.gm_special_user_name)).getText().toString());
        click(a, R.id.gm_special_login);
        assertMain(a, saved.getUid());
        assertTrue(a.isFinishing());
        // The saved token must be the one sent with user.login_by_token.
        assertEquals(saved.getToken(), last("user.login_by_token").get("token"));
    }

    /** A refused token toasts and stays; "other account" leads to LoginFragment, back returns. */
    @Test
    public void refusedTokenStaysAndOtherAccountLeadsToLoginFragment() {
        User bad = new User();
        bad.setUid("5");
        bad.setToken("no-such-token");
        bad.setNickname("old");
        // Saved with a token the server is expected to refuse, so this is the newest saved user
        // when LoginActivity opens.
        FileUserInfoManager.getInstance().saveUser(bad);
        LoginActivity a = login();
        click(a, R.id.gm_special_login);
        assertTrue(TestHost.waitFor(() -> " 로딩 실패,다시 로그인하세요.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());
        // The refused login leaves no current user in Config.
        assertNull(Config.getInstance().getmUser());
        click(a, R.id.gm_special_other_account);
        assertTrue(shown(a) instanceof LoginFragment);
        // Back returns from LoginFragment to SpecialLoginFragment, the screen it was opened from.
        a.onBackPressed();
        TestHost.waitFor(() -> true);
        assertTrue(shown(a) instanceof SpecialLoginFragment);
    }

    /** The terms for xieyi 1, the privacy text for 2, and back returns to LoginFragment. */
    @Test
    public void termsAndPrivacy() {
        LoginActivity a = login();
        click(a, R.id.game_userinfo_korea);
        assertTrue(shown(a) instanceof LoginTipsFragment);
        // The first tips screen shows the gm_user_terms_text string in gm_tips_content.
        assertEquals(a.getString(R.string.gm_user_terms_text), ((TextView) a.findViewById(R.id.gm_tips_content)).getText().toString());
        click(a, R.id.gm_tips_back);
        assertTrue(shown(a) instanceof LoginFragment);
        // The privacy link reuses the same content view, filled this time with gm_privacy_text.
        click(a, R.id.game_yinsi_korea);
        assertEquals(a.getString(R.string.gm_privacy_text), ((TextView) a.findViewById(R.id.gm_tips_content)).getText().toString());
    }

    /** The customer-service address has fb=0 without the Facebook app, fb=1 with it. */
    @Test
    public void customerService() {
        LoginActivity a = login();
        click(a, R.id.gm_show_email);
        Intent view = started(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // No com.facebook.katana package is installed yet, so the address carries fb=0.
        assertTrue(view.getDataString().contains("&fb=0&"));
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Installing a package named com.facebook.katana in the shadow PackageManager switches the
        // next address to fb=1.
        shadowOf(app.getPackageManager()).installPackage(fb);
        click(a, R.id.gm_show_email);
        assertTrue(started(a).getDataString().contains("&fb=1&"));
    }
}
