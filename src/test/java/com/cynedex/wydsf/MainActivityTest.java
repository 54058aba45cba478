/*
 * Tests MainActivity under Robolectric against the local SdkServer. Each test first logs in a
 * visitor account, or puts a user straight into Config, then starts the activity and inspects the
 * EgretNativeAndroid engine it builds. The tests check the engine's URL and config, the replies it
 * sends to the page on the "N2J" channel, the requests the server records, and the toasts, dialogs
 * and started intents that follow. setUp resets the shared static state through TestHost and
 * records every SDK callback code. The helpers below must run in order: login, then start, then
 * engine, then page or last.
 */
package com.cynedex.wydsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynedex.wydsf.ad.ADDialog;
import com.cynedex.wydsf.sdk.ADSDK;
import com.cynedex.wydsf.sdk.GMSDK;
import com.cynedex.wydsf.sdk.base.Config;
import com.cynedex.wydsf.sdk.ui.GameExitDialog;
import com.cynedex.wydsf.sdk.ui.PayActivity;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.http.HttpInvoker;
import com.gm88.server.SdkServer;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.activity.ModoGameWebviewActivity;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game screen from a login on, played through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Comes from TestHost, which keeps one server for the whole JVM, so request lists grow across
     * tests and tests count from a baseline.
     */
    private SdkServer server;
    /**
     * Each message.what that GMSDK reports to the callback, such as 101, 110 or 400, in arrival
     * order.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Set by login and read by the tests for the uid and token the activity should pass on.
     */
    private User user;

    @Before
    public void setUp() {
        // Clears singletons and preferences left by an earlier test before the callback and
        // activity are set up again.
        TestHost.reset();
        server = TestHost.server();
        TestHost.grantPermissions();
        // Installed before any activity starts, so codes sent during init are recorded too.
        GMSDK.setCallBack(msg -> codes.add(msg.what));
        // The game id given here is what the modoLogin reply later returns as appId "1665".
        GMSDK.initMainActivity(Robolectric.buildActivity(Activity.class).setup().get(), "1665");
    }

    /** A visitor account of the server kept in Config, as a login leaves it. */
    private void login(String device) throws Exception {
        // postAsync delivers the reply off the test thread; the AtomicReference makes it visible
        // to the polling lambda.
        AtomicReference<String> reply = new AtomicReference<>();
        Map<String, String> form = new HashMap<>();
        form.put("action", "user.fastlogin");
        form.put("device_no", device);
        new HttpInvoker().postAsync(server.getBaseUrl() + "/api/index.php", form, reply::set);
        // waitFor idles the main looper between polls and gives up after about ten seconds,
        // failing the test if no reply came.
        assertTrue(TestHost.waitFor(() -> reply.get() != null));
        // The reply must hold uid and token, or a JSONException ends the test here.
        JSONObject json = new JSONObject(reply.get());
        user = new User();
        user.setUid(json.getString("uid"));
        user.setToken(json.getString("token"));
        // Tests that put a token the server does not know here see game.info refused, so this
        // stored user shapes what the activity sends.
        Config.getInstance().setmUser(user);
    }

    private MainActivity start(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null uid starts the activity with no "uid" extra; the login event then toasts "openId
        // is null" instead of replying.
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        // setup() runs create, start and resume, so the activity may already have begun its server
        // requests.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static EgretNativeAndroid engine(MainActivity a) {
        // The engine field is filled only after the server answers, so it is polled rather than
        // read at once.
        assertTrue(TestHost.waitFor(() -> ReflectionHelpers.getField(a, "nativeAndroid") != null));
        return ReflectionHelpers.getField(a, "nativeAndroid");
    }

    private static String page(EgretNativeAndroid e, String json) {
        // The page's JSON enters on the "J2N" channel, the same way a message from the page would.
        assertTrue(e.callFromPage("J2N", json));
        // A condition that is true at once makes waitFor idle the main looper exactly once, so
        // work the event posted runs before the reply is read.
        TestHost.waitFor(() -> true);
        return last(e);
    }

    private static String last(EgretNativeAndroid e) {
        List<String> m = e.getMessagesToPage("N2J");
        // Returns "" when nothing was sent, so contains checks fail cleanly instead of throwing.
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }

    private static Intent next() {
        // Each call takes the intent off the queue, so two calls in a row return two different
        // starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String htmlUrl() {
        return server.getBaseUrl() + "/files/game/index.html";
    }

    /**
     * entries alternate name and content; for ("a", "1", "b/c", "2") two entries are written, and
     * an odd count throws when reading entries[i + 1].
     */
    private static void writeZip(File f, String... entries) throws IOException {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes("UTF-8"));
                z.closeEntry();
            }
        }
    }

    /**
     * Collects bare names, not paths, and includes the root directory's own name; an absent
     * directory yields an empty list so both storage roots can be merged.
     */
    private static List<String> filesUnder(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            return new ArrayList<>();
        }
        return Files.walk(dir.toPath()).map(p -> p.getFileName().toString()).collect(Collectors.toList());
    }

    @Test
    public void htmlModeShowsProgressAndStartsEngineAtGameUrl() throws Exception {
        // reset left the server in "html" mode, so the engine should load the hosted page
        // directly.
        login("html");
        MainActivity a = start(user.getUid());
        ProgressBar bar = a.findViewById(R.id.modo_loading_progress);
        TextView text = a.findViewById(R.id.modo_loading_text);
        EgretNativeAndroid e = engine(a);
        assertEquals(htmlUrl(), e.getUrl());
        assertTrue(e.getRootFrameLayout().isShown());
        // Only a lower bound is checked, since loading can already have moved past 25 when the
        // engine appears.
        assertTrue(bar.getProgress() >= 25);
        assertTrue(text.getText().toString().startsWith(a.getString(R.string.loaidng_js_finish)));
    }

    @Test
    public void zipModeDownloadsUnzipsAndStartsHostIndexWithParams() throws Exception {
        File game = new File(TestHost.files(), "game");
        game.mkdirs();
        // game.json, served from the server's files directory, names the archive and a version.
        Files.write(new File(game, "game.json").toPath(), "{\"zip\":\"game.zip\",\"version\":\"3\"}".getBytes("UTF-8"));
        // The third entry's name climbs two directories up; the test expects no file named
        // outside.txt to be kept anywhere.
        writeZip(new File(game, "game.zip"), "index.html", "<html></html>", "js/main.js", "x", "../../outside.txt", "no");
        server.setMode("zip");
        login("zip");
        MainActivity a = start(user.getUid());

        EgretNativeAndroid e = engine(a);
        // In zip mode the URL carries the logged-in uid and token as query parameters, which the
        // html-mode URL does not.
        assertEquals(htmlUrl() + "?uid=" + user.getUid() + "&token=" + user.getToken(), e.getUrl());
        // Both external and internal files directories are searched, since the test does not fix
        // where the archive is unpacked.
        List<String> kept = filesUnder(a.getExternalFilesDir(null));
        kept.addAll(filesUnder(a.getFilesDir()));
        assertTrue(kept.toString(), kept.contains("index.html") && kept.contains("main.js"));
        assertFalse(kept.contains("outside.txt"));
    }

    @Test
    public void brokenZipJsonFallsBackToHtmlAfterItsRetries() throws Exception {
        File game = new File(TestHost.files(), "game");
        game.mkdirs();
        // Unparsable JSON should make the activity give up on zip mode and load the plain page
        // URL.
        Files.write(new File(game, "game.json").toPath(), "{broken".getBytes("UTF-8"));
        server.setMode("zip");
        login("broken-json");

        assertEquals(htmlUrl(), engine(start(user.getUid())).getUrl());
    }

    @Test
    public void refusedInitIsRetriedUpToTheLimitThenReportedAsFailure() {
        // Earlier tests have already made game.info requests on the shared server, so only new
        // ones are counted.
        int before = server.getRequests("game.info").size();
        User unknown = new User();
        // A token the server does not know, so every game.info request is refused.
        unknown.setToken("no-such-token");
        Config.getInstance().setmUser(unknown);
        MainActivity a = start("1");

        assertTrue(TestHost.waitFor(() -> codes.contains(101)));
        // One refused start produces four game.info requests in all before failure code 101 is
        // sent.
        assertEquals(before + 4, server.getRequests("game.info").size());
        assertEquals(a.getString(R.string.game_info_failed), ShadowToast.getTextOfLatestToast());
        // After failure the engine is never created.
        assertNull(ReflectionHelpers.getField(a, "nativeAndroid"));
    }

    @Test
    public void pageEventsReachTheirResults() throws Exception {
        login("events");
        MainActivity a = start(user.getUid());
        EgretNativeAndroid e = engine(a);
        ProgressBar bar = a.findViewById(R.id.modo_loading_progress);

        // The init reply echoes the page's callbackName and reports the game URL.
        String init = page(e, "{\"event\":\"init\",\"callbackName\":\"c1\"}");
        assertTrue(init, init.contains("\"url\":\"" + htmlUrl() + "\"") && init.contains("\"callbackName\":\"c1\""));
        // modoLogin maps the game id to appId, the uid to openId and the token to signature.
        String login = page(e, "{\"event\":\"modoLogin\",\"callbackName\":\"c2\"}");
        assertTrue(login, login.contains("\"appId\":\"1665\"") && login.contains("\"openId\":\"" + user.getUid() + "\"")
                && login.contains("\"signature\":\"" + user.getToken() + "\""));

        page(e, "{\"event\":\"doJsReady\"}");
        assertEquals(50, bar.getProgress());
        // With cur equal to total (3 of 3), the bar moves from 50 to 90.
        page(e, "{\"event\":\"runProgress\",\"data\":{\"total\":3,\"cur\":3,\"proText\":\"1/3 로딩\",\"tipText\":\"b\"}}");
        assertEquals(90, bar.getProgress());

        // Baseline so the three role events below can be found among requests from earlier tests.
        int roles = server.getRequests("system.update_role").size();
        // Shared tail of the role events; its final brace closes the outer object that each event
        // string opens.
        String role = "\"data\":{\"roleName\":\"r\",\"roleLevel\":\"7\",\"roleId\":\"11\",\"roleServer\":\"s1\",\"serverId\":\"2\"}}";
        page(e, "{\"event\":\"modoRoleCreate\"," + role);
        page(e, "{\"event\":\"modoRoleLogin\"," + role);
        page(e, "{\"event\":\"modoSetRoleLevel\"," + role);
        page(e, "{\"event\":\"closeLoading\"}");
        page(e, "{\"event\":\"sdk2Adjust\",\"data\":\"af_level_7\"}");
        // Text sent on the "LOG" channel ends up in the debug console text checked below.
        e.callFromPage("LOG", "{\"logLvl\":\"info\",\"text\":\"hello-console\"}");
        page(e, "{\"event\":\"openDebug\",\"data\":{\"enabled\":true}}");
        assertTrue(a.findViewById(R.id.modo_debug_console).isShown());
        assertFalse(a.findViewById(R.id.modo_loading_panel).isShown());
        assertTrue(((TextView) a.findViewById(R.id.modo_debug_text)).getText().toString().contains("hello-console"));
        // Role reports are sent asynchronously, so the test waits for exactly three new ones.
        assertTrue(TestHost.waitFor(() -> server.getRequests("system.update_role").size() == roles + 3));
        List<String> statuses = server.getRequests("system.update_role").subList(roles, roles + 3).stream()
                .map(r -> r.get("status") + "/" + r.get("role_id") + "/" + r.get("server_id") + "/" + r.get("game_level"))
                .collect(Collectors.toList());
        // create, login and levelup each map to one request with role_id 11, server_id 2 and
        // game_level 7; containsAll ignores arrival order.
        assertTrue(statuses.toString(), statuses.containsAll(Arrays.asList("create/11/2/7", "login/11/2/7", "levelup/11/2/7")));
        assertTrue(TestHost.waitFor(() -> server.getRequests("system.user_log_page").stream().map(r -> r.get("page_name"))
                .collect(Collectors.toList()).containsAll(Arrays.asList("GAME_DOREADY_WHOLE",
                        "CREATA_CHARACTER_WHOLE", "GAME_MAIN_INTERFACE_WHOLE"))));
        // The sdk2Adjust data string reaches the AppsFlyerLib log unchanged.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.contains("af_level_7")));

        page(e, "{\"event\":\"openUrl\",\"data\":{\"url\":\"https://help.example/faq?id=3&lang=ko\"}}");
        Intent web = next();
        assertEquals(ModoGameWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The URL, query string included, is passed to the web view screen intact.
        assertEquals("https://help.example/faq?id=3&lang=ko", web.getStringExtra("url"));
        page(e, "{\"event\":\"showConversation\",\"data\":{\"playerUid\":77,\"playerName\":\"n\",\"serverId\":3}}");
        // showConversation turns playerUid 77, playerName "n" and serverId 3 into
        // "uid=77&name=n&server_id=3" in the URL it opens.
        assertTrue(next().getStringExtra("url").contains("uid=77&name=n&server_id=3"));

        page(e, "{\"event\":\"loginSuccess\"}");
        // loginSuccess is reported to the SDK callback as code 110.
        assertTrue(codes.contains(110));
        page(e, "{\"event\":\"loginFail\",\"data\":\"x\"}");
        assertEquals(" 로딩 실패,다시 로그인하세요.", ShadowToast.getTextOfLatestToast());

        page(e, "{\"event\":\"tagModule\",\"data\":{\"module\":\"shop\"}}");
        e.callFromPage("@onJSError", "boom");
        // Text from the "@onJSError" channel is echoed back to the page as an onJSError event.
        assertTrue(last(e).contains("\"event\":\"onJSError\"") && last(e).contains("boom"));
        // The console line for the error also carries the module last set by tagModule.
        assertTrue(ConsoleLogUtil.getLines().stream().anyMatch(l -> l.contains("\"module\":\"shop\"") && l.contains("boom")));

        page(e, "{\"event\":\"exitGame\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameExitDialog);
        page(e, "{\"event\":\"reloadGame\"}");
        // reloadGame starts a fresh MainActivity with the same uid and finishes this one.
        Intent again = next();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(user.getUid(), again.getStringExtra("uid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownEventAnsweredWithErrAndIncompleteLoginRefused() throws Exception {
        login("rules");
        // No uid extra, so login requests from the page are refused.
        MainActivity a = start(null);
        EgretNativeAndroid e = engine(a);
        JConnectN bridge = ReflectionHelpers.getField(a, "jConnectN");
        // With no modoLogin pending, loginFail has no callback to answer and sends nothing.
        bridge.loginFail();
        assertTrue(e.getMessagesToPage("N2J").isEmpty());

        String reply = page(e, "{\"event\":\"noSuchEvent\",\"callbackName\":\"c9\"}");
        // An unknown event gets an "err" reply that names the event and keeps its callbackName.
        assertTrue(reply, reply.contains("\"err\":") && reply.contains("noSuchEvent") && reply.contains("c9"));
        int sent = e.getMessagesToPage("N2J").size();
        page(e, "{\"event\":\"modoLogin\",\"callbackName\":\"c3\"}");
        // The refused modoLogin sends no reply but leaves its callback c3 pending.
        assertEquals(sent, e.getMessagesToPage("N2J").size());
        assertEquals("openId is null", ShadowToast.getTextOfLatestToast());
        bridge.loginFail();
        // The next loginFail answers that pending c3 callback with status "error".
        assertTrue(last(e), last(e).contains("\"err\":\"登录异常\"") && last(e).contains("\"status\":\"error\"") && last(e).contains("c3"));
    }

    @Test
    public void playVideoAnswersThePageThroughGoogleOrFacebookOrFailsAtOnce() throws Exception {
        login("ads");
        MainActivity a = start(user.getUid());
        EgretNativeAndroid e = engine(a);
        ADSDK ads = ADSDK.getInstance();
        // Both ad networks must report loaded before each path can be forced by flipping a flag.
        assertTrue(TestHost.waitFor(() -> ads.isGgAdLSucc() && ads.isFBAdLSucc()));
        for (boolean google : new boolean[]{true, false}) {
            // The Google flag picks the network; these runs cover adType 11 and 12 on each
            // network.
            ads.setGgAdLSucc(google);
            for (int type : new int[]{11, 12}) {
                page(e, "{\"event\":\"modoPlayVideo\",\"data\":{\"adType\":" + type + ",\"extra\":\"b\"}}");
                assertTrue(ShadowDialog.getLatestDialog() instanceof ADDialog);
                // Each such request builds an ADDialog that is no longer showing once the event is
                // handled.
                assertFalse(type + (google ? " on Google" : " on Facebook"), ShadowDialog.getLatestDialog().isShowing());
            }
        }
        // Google loaded again, so the rewarded video below goes through Google.
        ads.setGgAdLSucc(true);

        // adType 13 with callback "v"; %s is the extra that the reply must echo back.
        String video = "{\"event\":\"modoPlayVideo\",\"callbackName\":\"v\",\"data\":{\"adType\":13,\"extra\":\"%s\"}}";
        page(e, String.format(video, "e1"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ADDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The Google reward arrives later, so the reply is polled for.
        assertTrue(TestHost.waitFor(() -> last(e).contains("\"status\":\"success\"") && last(e).contains("\"extra\":\"e1\"")));
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(l -> l.msg.startsWith("rewarded show")));

        // Waits until Google reports loaded again before forcing the Facebook path.
        TestHost.waitFor(() -> ads.isGgAdLSucc());
        ads.setGgAdLSucc(false);
        page(e, String.format(video, "e2"));
        assertTrue(ShadowLog.getLogsForTag("FBRewardedVideoAd").stream().anyMatch(l -> l.msg.startsWith("show")));
        // The Facebook path has already answered by the time page() returns, so no polling is
        // needed.
        assertTrue(last(e).contains("\"status\":\"success\"") && last(e).contains("\"extra\":\"e2\""));

        ads.setGgAdLSucc(false);
        ads.setFBAdLSucc(false);
        int sent = e.getMessagesToPage("N2J").size();
        // Sent without page(), so the main looper does not run; the single "fail" reply is
        // therefore sent synchronously.
        assertTrue(e.callFromPage("J2N", String.format(video, "e3")));
        assertEquals(sent + 1, e.getMessagesToPage("N2J").size());
        assertTrue(last(e).contains("\"status\":\"fail\""));
    }

    @Test
    public void modoPayCreatesOrderKeepsPayinfoAndOpensPayScreen() throws Exception {
        login("pay");
        EgretNativeAndroid e = engine(start(user.getUid()));
        // Baseline index of this test's order within the shared server's list.
        int before = server.getRequests("order.create").size();

        page(e, "{\"event\":\"modoPay\",\"data\":{\"cp_order_id\":\"cp1\",\"order_name\":\"gem\",\"order_amount\":\"100\","
                + "\"notify_url\":\"cb\",\"roleId\":5,\"serverId\":2}}");
        // peek leaves the intent queued so next() below still returns it.
        assertTrue(TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent pay = next();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        Map<String, String> order = server.getRequests("order.create").get(before);
        // Page fields map to order.create parameters: cp_order_id to developerinfo, order_name to
        // item_name, order_amount to coins, and roleId and serverId to roleid and serverid.
        assertEquals("cp1/gem/100/cb/5/2", order.get("developerinfo") + "/" + order.get("item_name") + "/" + order.get("coins")
                + "/" + order.get("notify_url") + "/" + order.get("roleid") + "/" + order.get("serverid"));
        assertEquals(Config.getInstance().getmPayInfo().getOrderId(), pay.getStringExtra("order_id"));
        // The product id is "coins_" followed by the amount, so 100 gives "coins_100".
        assertEquals("coins_100", pay.getStringExtra("productId"));
        assertEquals("coins_100", Config.getInstance().getmPayInfo().getPurchaseId());
        // The stored notify URL is the server's /notify, not the "cb" value the page sent.
        assertEquals(server.getBaseUrl() + "/notify", Config.getInstance().getmPayInfo().getNotify_url());
    }

    @Test
    public void exitDialogCancelClosesAndConfirmSends400AndFinishes() {
        User u = new User();
        // An unknown token makes init fail with 101, so this test needs no engine.
        u.setToken("t");
        Config.getInstance().setmUser(u);
        MainActivity a = start("1");
        assertTrue(TestHost.waitFor(() -> codes.contains(101)));

        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog and leaves the activity running.
        d.findViewById(R.id.tv_id_card_info_tips_cancel_gm).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // Confirm reports code 400 to the SDK callback and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_id_card_info_tips_confirm_gm).performClick();
        assertTrue(codes.contains(400));
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainUrlSavesAddressAndSwitchesThatTheEngineUses() throws Exception {
        MainUrl m = Robolectric.buildActivity(MainUrl.class).setup().get();
        EditText url = m.findViewById(R.id.edit_url);
        Button begin = m.findViewById(R.id.begin_btn);
        // With the address field empty, no address is saved and only a toast is shown.
        begin.performClick();
        assertEquals("么有填写地址", ShadowToast.getTextOfLatestToast());
        String saved = server.getBaseUrl() + "/files/dev/index.html";
        url.setText(saved);
        begin.performClick();
        // Each box starts unchecked, so one click turns each stored flag on.
        for (int id : new int[]{R.id.isShowFPS, R.id.disableNativeRender, R.id.clearCache}) {
            ((CheckBox) m.findViewById(id)).performClick();
        }
        SPUtil sp = SPUtil.getInstance(m);
        assertEquals(saved, sp.getString("game_url"));
        assertTrue(sp.getBoolean(MainUrl.ISSHOWFPS) && sp.getBoolean(MainUrl.DISABLENATIVERENDER) && sp.getBoolean(MainUrl.CLEARCACHE));

        // The first back press only toasts and arms isExit.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // After three idle seconds isExit is cleared, so the next back press would toast again
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse((Boolean) ReflectionHelpers.getField(m, "isExit"));

        login("settings");
        EgretNativeAndroid e = engine(start(user.getUid()));
        // MainActivity started later uses the address and flags that MainUrl stored.
        assertEquals(saved, e.getUrl());
        assertTrue(e.config.showFPS && e.config.disableNativeRender && e.config.clearCache);
    }
}
