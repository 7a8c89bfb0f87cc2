package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.find;
import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.ui.LoginSelectPage;
import com.netease.mpay.oversea.ui.TransmissionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The passport's web login as MpayActivity's handler runs it: LoginSelectPage → LoginFlowUi → the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayLoginFlowTest {
    private MpayTestServer server;
    private final List<String> seen = new ArrayList<>();
    private FragmentActivity activity;
    private final List<LoginInfo> logins = new ArrayList<>();
    private final List<Integer> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every path gets the same user answer, so the account-detail fetch that follows the
        // bridge login always succeeds.
        server = new MpayTestServer((exchange, body) -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            return "{\"user\":{\"id\":\"7\",\"display_name\":\"Ann\",\"accounts\":[{\"login_type\":25,\"account\":\"ann@pass\"}]}}";
        });
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.initSdk(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launch of a passport login (its LoginType id as launch type) as HandlerFactory hands it on. */
    private Object openPassportLogin() {
        TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.LOGIN, MpayTestServer.recording(logins, failures))
                .withLoginType(LoginType.NT_PASSPORT_WEB);
        // The launch type makes the round trip through LoginLauncher.launchType and
        // LoginType.fromId, as HandlerFactory hands it on, instead of passing NT_PASSPORT_WEB
        // straight in.
        LoginSelectPage page = new LoginSelectPage(activity, data, LoginType.fromId(LoginLauncher.launchType(data)));
        page.onCreate(null);
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertNotNull(web);
        // The page's bridge is registered as "NtMpay"; the tests call its methods by reflection,
        // by name and with the page's argument types.
        return shadowOf(web).getJavascriptInterface("NtMpay");
    }

    /** The page loads the passport's login address on the mpay server; its login, with the account detail fetched,
     *  reaches the caller and closes the screen. */
    @Test
    public void webLoginReachesTheCaller() throws Exception {
        Object bridge = openPassportLogin();
        String url = shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The address is checked as a prefix because more query parameters follow game_id.
        assertTrue(url, url.startsWith(server.host() + LoginType.NT_PASSPORT_WEB.apiPath + "?game_id=g1"));

        bridge.getClass().getMethod("loginResult", String.class).invoke(bridge,
                "{\"user\":{\"id\":7,\"token\":\"tk\",\"account\":\"ann@pass\",\"login_types\":[25],\"minor_status\":0}}");
        // The caller hears of the login only after the detail fetch, so the test waits for the
        // list to fill rather than idling once.
        idleUntil(() -> !logins.isEmpty());

        assertEquals(1, logins.size());
        assertEquals("tk", logins.get(0).token);
        // The detail request is the first one the server sees, and it carries the id from the
        // page's answer as user_id.
        assertTrue(seen.toString(), seen.get(0).startsWith("GET /api/users/detail?") && seen.get(0).contains("user_id=7"));
        // A new ServiceFactory reads the kept account, so the token is checked in the store and
        // not only in the callback.
        assertEquals("tk", new ServiceFactory(activity, "g1").getLoginService().loadAccount().token);
        assertTrue(activity.isFinishing());
    }

    /** A stale login (100) drops the saved account and offers a retry on the open screen; a blocked account (110)
     *  ends the screen with the failure. */
    @Test
    public void pageErrorsFollowTheLoginRules() throws Exception {
        AccountInfo2 saved = new AccountInfo2.AccountBuilder("5", "old", null, "old-tk", LoginType.GUEST, null, null, 0).build();
        new ServiceFactory(activity, "g1").getLoginService().saveAccount(saved);
        Object bridge = openPassportLogin();
        // The saved account's id reaches the page address as old_user_id.
        assertTrue(shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().contains("old_user_id=5"));

        bridge.getClass().getMethod("error", int.class, String.class).invoke(bridge, 100, "login again");
        // Idle so that the error's store change and dialog land before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new ServiceFactory(activity, "g1").getLoginService().loadAccount());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // The second error reaches the same screen because the stale-login error left it open.
        bridge.getClass().getMethod("error", int.class, String.class).invoke(bridge, 110, "blocked");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(110), failures);
        assertTrue(activity.isFinishing());
    }

    /** login flow: a real-name error (10022) of the page without a bind ticket only ends the login; no bind is offered. */
    @Test
    public void realNameErrorWithoutTicketOnlyFails() throws Exception {
        Object bridge = openPassportLogin();
        bridge.getClass().getMethod("error", int.class, String.class).invoke(bridge, 10022, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        assertTrue(logins.isEmpty());
        // No dialog at all: without a ticket no bind step is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
