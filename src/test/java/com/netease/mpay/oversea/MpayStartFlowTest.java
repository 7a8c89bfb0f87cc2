package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.find;
import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.netease.mcount.Defaults;
import com.netease.mcount.MCountAgent;
import com.netease.mpay.oversea.thirdapi.TikTokEntryActivity;
import com.netease.mpay.oversea.ui.LoginSelectPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.neox.ShadowNativeActivity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.SkinTest;
import com.netease.onmyoji.Client;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game opens the login screen (LoginLauncher → MpayActivity → LoginFlow) against a local mpay server. */
@RunWith(RobolectricTestRunner.class)
// ngplugin's skin classes instrumented too, so that this class has a sandbox of its own: the skin, mcount and the window
// inflater shadow (SkinActivity's under Robolectric) stay out of the other mpay tests
@Config(instrumentedPackages = {"com.netease.mpay", "com.netease.ntunisdk.ngplugin.skin"},
        shadows = {ShadowNativeActivity.class, SkinTest.WindowInflaterActivity.class})
public class MpayStartFlowTest {
    // Seven account types with priorities 1 to 7; the channel page lists them from 7 down to 1,
    // inherit first and guest last.
    private static final String CONFIG = "{\"game_config\":{\"account_type\":{"
            + "\"guest\":{\"enable\":true,\"priority\":1},\"nt_email\":{\"enable\":true,\"priority\":2},"
            + "\"nt_passport\":{\"enable\":true,\"priority\":3},\"steam\":{\"enable\":true,\"priority\":4},"
            + "\"psn\":{\"enable\":true,\"priority\":5},\"pn\":{\"enable\":true,\"priority\":6},"
            + "\"migrate_code\":{\"enable\":true,\"priority\":7}}}}";
    // Uploads are on, not held for wifi and at the smallest interval, so the page_view event can
    // arrive while the test waits.
    private static final String MCOUNT_CONFIG = "{\"code\":0,\"config\":{\"enabled\":true,\"upload_interval\":1,"
            + "\"upload_only_wifi\":false,\"upload_batch\":10,\"max_cache_items\":10,\"max_items_one_round\":10,"
            + "\"expire_time\":3600,\"compress\":false,\"exclude_keys\":[],\"base_transaction_id\":\"t\"}}";
    // One login answer shared by the guest, email, web and TikTok logins: id 42 with its token and
    // login token.
    private static final String USER = "{\"user\":{\"id\":42,\"token\":\"tk-42\",\"login_token\":\"lt-42\",\"login_types\":[1],\"minor_status\":0}}";
    private MpayTestServer server;
    // Concurrent collections because the server's handler writes them while the test thread reads.
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private Activity caller;
    private final List<LoginInfo> logins = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MpayTestServer.forgetLastClick();
        server = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(path);
            // The raw body, not URL-decoded, so assertions spell '@' as %40.
            bodies.put(path, body);
            return replies.getOrDefault(path, "{}");
        });
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        server.initSdk(caller);
        SdkContext.getInstance().clearLoginState(caller); // the SDK's statics outlive a test class: start logged out
    }

    @After
    public void tearDown() {
        server.stop();
        // The skin path is cleared so that guestLoginReachesTheCaller's skin is not picked up by a
        // later test.
        SdkContext.getSettings().resourceConfig = null;
        AppResources.load(caller, caller.getResources(), null, null, null);   // no skin for the next test
        // Points mcount away from the local mcount server that guestLoginReachesTheCaller set.
        Defaults.PRIMARY_FILE_NAME = "";
    }

    /** The caller's launch of the channel page, as the screen it starts. */
    private MpayActivity launch() {
        return launch(LoginLauncher.LAUNCH_LOGIN).get();
    }

    private ActivityController<MpayActivity> launch(int launchType) {
        return MpayTestServer.launch(caller, launchType, new TransmissionData.LoginData(LoginScene.LOGIN, new LoginCallback2() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                logins.add(loginInfo);
            }

            @Override
            public void onFailure(int code, String message, int flag) {
                // Kept as "code message"; an empty message leaves a trailing space, as in "1009 ".
                failures.add(code + " " + message);
            }
        }));
    }

    /** The channel page's items once the launch shows it, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    private static Map<String, View> channels(MpayActivity screen) throws Exception {
        // A screen has a handler once its first page is up.
        idleUntil(() -> screen.getHandler() != null);
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        Map<String, View> items = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets a holder created and bound by hand, so items the list has not laid
            // out count too; they are keyed by their first TextView's text, in adapter order.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            items.put(find(holder.itemView, TextView.class).getText().toString(), holder.itemView);
        }
        return items;
    }

    /** Picks a channel of a new launch's channel page. */
    private MpayActivity launchAndPick(String channel) throws Exception {
        MpayActivity screen = launch();
        pick(channels(screen).get(channel));
        return screen;
    }

    private static void pick(View channel) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap, not a bounce of the launch
        channel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The config's channels are offered; picking guest logs in, the account is kept and the caller gets the user's id
     *  and token. The screen wears the skin the settings name and its page view reaches the local mcount server.
     *  resources/mpay/skin.apk is mpay's layouts and values/mpay.xml with another channel-page title, linked by aapt2 as
     *  package com.netease.onmyoji.skin with package id 0x7e (ngplugin finds the SDK's resources in it by name). */
    @Test
    public void guestLoginReachesTheCaller() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        MpayTestServer mcount = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/client/sdk/clientlog_batch")) {
                events.add(body);
            }
            return path.equals("/config") ? MCOUNT_CONFIG : "{\"code\":0}";
        });
        Robolectric.buildActivity(Client.class).setup();   // the game's UniSDK, whose props mcount's uploads carry
        SdkMgr.getInst().setPropStr("DISABLE_HTTPDNS", "1");
        SdkMgr.getInst().setPropStr("JF_GAMEID", "g37");
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", "log-key");
        // mcount's host is the local mcount server; tearDown resets it.
        Defaults.PRIMARY_FILE_NAME = mcount.host();
        // initSdk runs a second time, now with the UniSDK props and the mcount host set.
        server.initSdk(caller);
        // mcount is enabled once it has fetched /config, whose answer says enabled.
        idleUntil(() -> !MCountAgent.getInstance("g1", "mpay_oversea").isDisabled());
        File skin = new File(caller.getFilesDir(), "skin.apk");
        // The skin is copied out of the test resources into the files directory because
        // resourceConfig takes a file path.
        try (InputStream in = getClass().getResourceAsStream("/mpay/skin.apk")) {
            Files.copy(in, skin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SdkContext.getSettings().resourceConfig = skin.getPath();

        replies.put("/api/games/config", CONFIG);
        replies.put(LoginType.GUEST.apiPath, USER);
        MpayActivity screen = launch();
        Map<String, View> channels = channels(screen);
        assertEquals(List.of("inherit", "pn", "psn", "steam", "passport", "email", "guest"), new ArrayList<>(channels.keySet()));
        // Before any pick, only config and settings are requested.
        assertEquals(List.of("/api/games/config", "/api/games/settings"), seen);
        assertTrue(screen.getHandler() instanceof LoginSelectPage);
        // The title comes from the skin's values, not from the SDK's own.
        assertEquals("Skinned: pick a login",
                ((TextView) screen.findViewById(R.id.netease_mpay_oversea__channel_login_choose_text)).getText().toString());

        pick(channels.get("guest"));
        idleUntil(() -> !logins.isEmpty());

        assertEquals(failures.toString(), 1, logins.size());
        // The guest login is followed by the account-detail fetch.
        assertEquals(List.of("/api/games/config", "/api/games/settings", LoginType.GUEST.apiPath, "/api/users/detail"), seen);
        assertEquals(42, logins.get(0).id);
        assertEquals("tk-42", logins.get(0).token);
        AccountInfo2 kept = new ServiceFactory(caller, "g1").getLoginService().loadAccount();
        assertEquals("42", kept.userId);
        assertEquals("tk-42", kept.token);
        assertTrue(screen.isFinishing());
        // Null callback: only the body the refresh sends is checked.
        new TokenRefresher(caller).refresh(null);   // the refresh of this login sends its login token
        assertTrue(idleUntil(() -> bodies.containsKey("/api/users/login/v2/sdk_token")));
        // The login's login_token lt-42 is sent as third_token.
        assertTrue(bodies.get("/api/users/login/v2/sdk_token").contains("third_token=lt-42"));

        // Waits for a channel_login page_view in any uploaded batch; mcount is stopped before the
        // assert so that its server ends whatever the result.
        boolean sent = idleUntil(() -> events.stream().anyMatch(e -> e.contains("\"key\":\"page_view\"")
                && e.contains("\"page\":\"channel_login\"")));
        mcount.stop();
        assertTrue(events.toString(), sent);
    }

    /** The web page of the screen, its address and its bridge's login answer (the account of USER). */
    private String webLogin(MpayActivity screen) throws Exception {
        WebView web = find(screen.getWindow().getDecorView(), WebView.class);
        Object bridge = shadowOf(web).getJavascriptInterface("NtMpay");
        bridge.getClass().getMethod("loginResult", String.class).invoke(bridge, USER);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Passport, Steam, PSN and PN log in on their web page, on the mpay server or at the config's address (Steam's),
     *  whose login reaches the caller. */
    @Test
    public void webChannelsLogInOnTheirPage() throws Exception {
        // Steam gets an address in the config; the url key is inserted right after the entry's
        // opening brace.
        replies.put("/api/games/config", CONFIG.replace("\"steam\":{", "\"steam\":{\"url\":\"https://steam.example/login\","));
        // The expected address prefix per channel, login_type ids as they stand; psn loads at the
        // server root.
        Map<String, String> pages = Map.of("passport", server.host() + LoginType.NT_PASSPORT_WEB.apiPath + "?game_id=g1&login_type=995",
                "steam", "https://steam.example/login?game_id=g1&login_type=7", "psn", server.host() + "?game_id=g1&login_type=11",
                "pn", server.host() + LoginType.PN.apiPath + "?game_id=g1&login_type=30");
        for (Map.Entry<String, String> page : pages.entrySet()) {
            // Cleared so each channel's login is checked on its own; failures are not cleared and
            // only feed the message.
            logins.clear();
            MpayActivity screen = launchAndPick(page.getKey());
            String url = webLogin(screen);
            idleUntil(() -> !logins.isEmpty());
            // Checked as a prefix because more parameters may follow.
            assertTrue(url, url.startsWith(page.getValue()));
            assertEquals(page.getKey() + " " + failures, "tk-42", logins.get(0).token);
            assertTrue(screen.isFinishing());
        }
    }

    /** The migration code is asked in its dialog, then logged in on the server's migrate-code page: the caller hears of it
     *  once the inherit is confirmed. */
    @Test
    public void migrationCodeLogsInOnItsPage() throws Exception {
        replies.put("/api/games/config", CONFIG);
        MpayActivity screen = launchAndPick("inherit");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.netease_mpay_oversea__alert_input)).setText("code-1234");
        // A second first lets the positive button's click count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        ask.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String url = webLogin(screen);
        assertTrue(url, url.startsWith(server.host() + "/user_center/migrate_code/login?device_id=") && url.contains("&code=code-1234"));
        // The confirm dialog replaces the code dialog once the web login is answered.
        idleUntil(() -> ShadowDialog.getLatestDialog() != ask);
        AlertDialog inherited = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Account inherited", shadowOf(inherited).getMessage().toString());
        // The caller hears of the login only after this confirm.
        inherited.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failures.toString(), 1, logins.size());
        assertTrue(screen.isFinishing());
    }

    /** Email opens the email login page: the server's refusal shows on the page, then its login reaches the caller. */
    @Test
    public void emailLogsInOnItsPage() throws Exception {
        replies.put("/api/games/config", CONFIG);
        // The first submit is refused with the server's message; the second is answered with USER.
        replies.put(LoginType.NT_EMAIL.apiPath, "{\"code\":1401,\"msg\":\"wrong password\"}");
        MpayActivity screen = launchAndPick("email");
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__hydra_email_text)).setText("ann@mail.example");
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text)).setText("secret-1");
        View submit = screen.findViewById(R.id.netease_mpay_oversea__positive_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        submit.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // The refusal shows as a toast and the page stays open for another try.
        assertFalse(screen.isFinishing());

        replies.put(LoginType.NT_EMAIL.apiPath, USER);
        // Another second past the debounce so that the second click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        submit.performClick();
        idleUntil(() -> !logins.isEmpty());
        assertEquals(failures.toString(), 1, logins.size());
        assertTrue(screen.isFinishing());
    }

    /** The email login's register and "forgot password" open the email channel's page (the config's url): register at
     *  once, the password reset once its code is sent, with its email and step; that page's login reaches the caller. */
    @Test
    public void emailLoginsRegisterAndResetOpenTheEmailChannelsPage() throws Exception {
        replies.put("/api/games/config", CONFIG.replace("\"nt_email\":{", "\"nt_email\":{\"url\":\"https://mail.example/account\","));
        MpayActivity screen = launchAndPick("email");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        screen.findViewById(R.id.netease_mpay_oversea__hydra_email_register).performClick();
        // Register loads the config's url as it stands, with no parameters added.
        assertEquals("https://mail.example/account", shadowOf(find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        MpayActivity reset = launchAndPick("email");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reset.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset).performClick();
        ((EditText) reset.findViewById(R.id.netease_mpay_oversea__mail_input)).setText("ann@mail.example");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reset.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        // The reset page opens only after send_code has answered.
        assertTrue(idleUntil(() -> find(reset.getWindow().getDecorView(), WebView.class) != null));
        // The reset's code request uses op_type 3.
        assertTrue(bodies.get("/api/users/login/v2/email/send_code").contains("op_type=3"));
        // The email is URL-encoded ('@' to %40) and page_type 121 names the step.
        assertEquals("https://mail.example/account?email=ann%40mail.example&page_type=121", webLogin(reset));
        assertTrue(idleUntil(() -> !logins.isEmpty()));
        assertEquals(failures.toString(), "tk-42", logins.get(0).token);
    }

    /** Picks guest on a new launch: the age step its login asks for (a screen of its own), once its config shows. */
    private MpayActivity ageStep() throws Exception {
        MpayActivity screen = launchAndPick("guest");
        // The first started-for-result entry is the launch itself (request code -1); it is dropped
        // so the next one is the age step.
        shadowOf(screen).getNextStartedActivityForResult();   // the launch itself (request code -1)
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult step = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(300, step.requestCode);
        // The age step is started by hand from its intent, since the shadow only records the
        // start.
        MpayActivity age = Robolectric.buildActivity(MpayActivity.class, step.intent).setup().get();
        // The step is ready once its tips show the privacy_guide_text from kid_protect's config.
        assertTrue(idleUntil(() -> age.findViewById(R.id.netease_mpay_oversea__tips) != null
                && "Tell us your birthday".contentEquals(((TextView) age.findViewById(R.id.netease_mpay_oversea__tips)).getText())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        return age;
    }

    /** A login answered with minor status 300 asks the age step: closing it fails the login with 1009; an empty birthday
     *  is refused on the page, a confirmed one is sent and the login reaches the caller with the answer's minor status. */
    @Test
    public void minorLoginAsksTheAgeStep() throws Exception {
        replies.put("/api/games/config", CONFIG);
        replies.put(LoginType.GUEST.apiPath, USER.replace("\"minor_status\":0", "\"minor_status\":300"));
        replies.put("/api/kid_protect/configs", "{\"config\":{\"privacy_guide_text\":\"Tell us your birthday\","
                + "\"use_default_birthday\":0,\"show_region_select\":0}}");
        // The birthday answer's minor_status 200 replaces the login's 300 in what the caller gets.
        replies.put("/api/kid_protect/update_birthday", "{\"user\":{\"id\":\"42\",\"minor_status\":200,\"iso_code\":\"JP\"}}");
        MpayActivity age = ageStep();
        age.findViewById(R.id.netease_mpay_oversea__close_button).performClick();
        // Closing the step fails with 1009 and an empty message, hence the trailing space.
        assertEquals(List.of("1009 "), failures);
        assertTrue(age.isFinishing());

        MpayActivity again = ageStep();
        View confirm = again.findViewById(R.id.netease_mpay_oversea__positive_button);
        confirm.performClick();
        // An empty birthday is refused by a toast and nothing is sent.
        assertEquals("Enter your birthday", ShadowToast.getTextOfLatestToast());
        ((EditText) again.findViewById(R.id.netease_mpay_oversea__lvu_birthday)).setText("2010-04-01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm.performClick();
        assertTrue(idleUntil(() -> !logins.isEmpty()));
        assertEquals(200, logins.get(0).minorStatus);
        // Exactly one birthday request: the refused click sent none.
        assertEquals(1, seen.stream().filter("/api/kid_protect/update_birthday"::equals).count());
        String sent = bodies.get("/api/kid_protect/update_birthday");
        // Checked as one literal substring, so the order of the parameters is part of the check.
        assertTrue(sent, sent.contains("user_id=42&token=tk-42&birthday=2010-04-01&scene=login_register_lvu"));
        assertTrue(again.isFinishing());
    }

    /** With a TikTok app on the device, its login asks that app to authorise; the app's answer (to TikTokEntryActivity)
     *  sends its auth code to the mpay server. */
    @Test
    public void tikTokLoginSendsTheAppsAuthCode() throws Exception {
        ShadowPackageManager device = shadowOf(caller.getPackageManager());
        // The client key the TikTok login reads from the app's metadata.
        device.getInternalMutablePackageInfo(caller.getPackageName()).applicationInfo.metaData
                .putString("com.netease.mpay.oversea.tiktok.CLIENT_KEY", "tt-key");
        PackageInfo tikTok = new PackageInfo();
        tikTok.packageName = "com.zhiliaoapp.musically";
        // A package with an activity for ACTION_AUTHORIZE in the default category, so the
        // authorise intent resolves to an installed app.
        device.installPackage(tikTok);
        ComponentName authorize = new ComponentName(tikTok.packageName, "Authorize");
        IntentFilter filter = new IntentFilter(TikTokOpenApi.ACTION_AUTHORIZE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        device.addActivityIfNotPresent(authorize);
        device.addIntentFilterForActivity(authorize, filter);
        replies.put("/api/games/config", CONFIG);
        replies.put(LoginType.TIKTOK.apiPath, USER);

        // Launching with the login type's id skips the channel page and starts the TikTok login at
        // once.
        MpayActivity screen = launch(LoginType.TIKTOK.getId()).get();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(TikTokOpenApi.ACTION_AUTHORIZE, shadowOf(screen).getNextStartedActivity().getAction());
        // The app's answer is played by creating TikTokEntryActivity with the auth-response type
        // and code.
        Robolectric.buildActivity(TikTokEntryActivity.class, new Intent(caller, TikTokEntryActivity.class)
                .putExtra(TikTokOpenApi.KEY_TYPE, TikTokOpenApi.TYPE_AUTH_RESPONSE)
                .putExtra(TikTokOpenApi.KEY_AUTH_CODE, "auth-1")).create();
        assertTrue(idleUntil(() -> !logins.isEmpty()));
        String sent = bodies.get(LoginType.TIKTOK.apiPath);
        assertTrue(sent, sent.contains("auth-1"));
    }

    /** A server error shows its message; its button hands the failure to the caller, whose retry asks again. */
    @Test
    public void serverErrorShowsTheDialogAndTheRetryAsksAgain() throws Exception {
        // The config answers with error 1301 and a message.
        replies.put("/api/games/config", "{\"code\":1301,\"msg\":\"game offline\"}");
        MpayActivity screen = launch();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("game offline", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The caller gets 1002 with the server's message, not the server's 1301.
        assertEquals(List.of("1002 game offline"), failures);
        assertTrue(screen.isFinishing());

        replies.put("/api/games/config", CONFIG);
        MpayActivity retry = launch();
        idleUntil(() -> retry.getHandler() != null);
        // The failed launch asked only for config; the retry asks for config and then settings.
        assertEquals(List.of("/api/games/config", "/api/games/config", "/api/games/settings"), seen);
        assertTrue(retry.getHandler() instanceof LoginSelectPage);
    }

    /** The channel page's restore entry opens the restore step with the screen's data: a valid email is sent its code. */
    @Test
    public void restoreAccountFromTheChannelPageSendsTheCode() throws Exception {
        // security_email is inserted next to account_type so that the title bar offers restore.
        replies.put("/api/games/config", CONFIG.replace("\"account_type\"", "\"security_email\":{\"enable\":true},\"account_type\""));
        MpayActivity screen = launch();
        idleUntil(() -> screen.getHandler() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap, not a bounce of the launch
        screen.findViewById(R.id.netease_mpay_oversea__title_bar_restore_account).performClick();
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__mail_input)).setText("player@example.com");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();

        assertTrue(idleUntil(() -> bodies.containsKey("/api/users/login/v2/email/send_code")));
        String sent = bodies.get("/api/users/login/v2/email/send_code");
        // The email is encoded and the parameters are checked in this order as one substring.
        assertTrue(sent, sent.contains("email=player%40example.com&op_type=3&scene=login"));
    }

    /** A login from the launch (the passport's web page) keeps the device's binding from the server's answer; when the
     *  screen closes, this device's account records are backed up to the server. */
    @Test
    public void loginKeepsTheBindingAndTheClosedScreenBacksUpTheRecords() throws Exception {
        // The config only turns on recovery_account_list; it names no account types.
        replies.put("/api/games/config", "{\"game_config\":{\"login_config\":{\"recovery_account_list\":1}}}");
        AccountRecord earlier = new AccountRecord(); // an earlier login on this device
        earlier.accountId = "41";
        earlier.loginType = LoginType.GUEST.getId();
        LoginAccount.getInstance(caller, "g1").saveRecord(earlier);
        ActivityController<MpayActivity> screen = launch(LoginType.NT_PASSPORT_WEB.getId());
        idleUntil(() -> screen.get().getHandler() != null);

        Object bridge = shadowOf(find(screen.get().getWindow().getDecorView(), WebView.class)).getJavascriptInterface("NtMpay");
        bridge.getClass().getMethod("loginResult", String.class).invoke(bridge,
                "{\"user\":{\"id\":7,\"token\":\"tk\",\"session_key\":\"enc-7\",\"login_types\":[25],\"minor_status\":0}}");
        assertTrue(idleUntil(() -> !logins.isEmpty()));
        assertTrue(screen.get().isFinishing());
        assertEquals("enc-7", SessionStore.getInstance(caller, "g1").getBindingInfo().encKey);

        // The backup upload starts only when the screen is destroyed.
        screen.pause().stop().destroy();
        assertTrue(idleUntil(() -> bodies.containsKey("/api/users/device_restore/upload")));
        String upload = URLDecoder.decode(bodies.get("/api/users/device_restore/upload"), "UTF-8");
        // The entries field is cut out as in MpaySessionTest and holds exactly one record.
        assertEquals(1, new JSONArray(upload.substring(upload.indexOf("entries=") + 8).split("&")[0]).length());
    }
}
