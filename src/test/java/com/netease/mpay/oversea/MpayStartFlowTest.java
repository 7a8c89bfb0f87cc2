package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.Defaults;
import com.netease.mcount.MCountAgent;
import com.netease.mpay.oversea.ui.LoginSelectPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.neox.ShadowNativeActivity;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.SkinTest;
import com.netease.onmyoji.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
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
    private static final String CONFIG = "{\"game_config\":{\"account_type\":{"
            + "\"guest\":{\"enable\":true,\"priority\":1},\"nt_email\":{\"enable\":true,\"priority\":2}}}}";
    private static final String MCOUNT_CONFIG = "{\"code\":0,\"config\":{\"enabled\":true,\"upload_interval\":1,"
            + "\"upload_only_wifi\":false,\"upload_batch\":10,\"max_cache_items\":10,\"max_items_one_round\":10,"
            + "\"expire_time\":3600,\"compress\":false,\"exclude_keys\":[],\"base_transaction_id\":\"t\"}}";
    private MpayTestServer server;
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private Activity caller;
    private final List<LoginInfo> logins = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MpayTestServer.forgetLastClick();
        server = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(path);
            return replies.getOrDefault(path, "{}");
        });
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        server.initSdk(caller);
        SdkContext.getInstance().clearLoginState(caller); // the SDK's statics outlive a test class: start logged out
    }

    @After
    public void tearDown() {
        server.stop();
        SdkContext.getSettings().resourceConfig = null;
        AppResources.load(caller, caller.getResources(), null, null, null);   // no skin for the next test
        Defaults.PRIMARY_FILE_NAME = "";
    }

    /** The caller's launch of the channel page, as the screen it starts. */
    private MpayActivity launch() {
        LoginLauncher.launch(caller, LoginLauncher.LAUNCH_LOGIN, new TransmissionData.LoginData(LoginScene.LOGIN, new LoginCallback2() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                logins.add(loginInfo);
            }

            @Override
            public void onFailure(int code, String message, int flag) {
                failures.add(code + " " + message);
            }
        }));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The config's channels are offered; picking guest logs in and the caller gets the user's id and token. The screen
     *  wears the skin the settings name and its page view reaches the local mcount server. resources/mpay/skin.apk is
     *  mpay's layouts and values/mpay.xml with another channel-page title, linked by aapt2 as package
     *  com.netease.onmyoji.skin with package id 0x7e (ngplugin finds the SDK's resources in it by name). */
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
        Defaults.PRIMARY_FILE_NAME = mcount.host();
        server.initSdk(caller);
        idleUntil(() -> !MCountAgent.getInstance("g1", "mpay_oversea").isDisabled());
        File skin = new File(caller.getFilesDir(), "skin.apk");
        try (InputStream in = getClass().getResourceAsStream("/mpay/skin.apk")) {
            Files.copy(in, skin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SdkContext.getSettings().resourceConfig = skin.getPath();

        replies.put("/api/games/config", CONFIG);
        replies.put(LoginType.GUEST.apiPath, "{\"user\":{\"id\":42,\"token\":\"guest-tk\",\"login_types\":[1]}}");
        MpayActivity screen = launch();
        idleUntil(() -> screen.getHandler() != null);
        assertEquals(List.of("/api/games/config", "/api/games/settings"), seen);
        assertTrue(screen.getHandler() instanceof LoginSelectPage);
        assertEquals("Skinned: pick a login",
                ((TextView) screen.findViewById(R.id.netease_mpay_oversea__channel_login_choose_text)).getText().toString());

        RecyclerView channels = find(screen.getWindow().getDecorView(), RecyclerView.class);
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 1000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.getAdapter().getItemCount(); i++) {
            names.add(find(channels.findViewHolderForAdapterPosition(i).itemView, TextView.class).getText().toString());
        }
        assertEquals(List.of("email", "guest"), names);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap, not a bounce of the launch
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> !logins.isEmpty());

        assertEquals(failures.toString(), 1, logins.size());
        assertEquals(List.of("/api/games/config", "/api/games/settings", LoginType.GUEST.apiPath), seen);
        assertEquals(42, logins.get(0).id);
        assertEquals("guest-tk", logins.get(0).token);
        assertTrue(screen.isFinishing());

        boolean sent = idleUntil(() -> events.stream().anyMatch(e -> e.contains("\"key\":\"page_view\"")
                && e.contains("\"page\":\"channel_login\"")));
        mcount.stop();
        assertTrue(events.toString(), sent);
    }

    /** A server error shows its message; its button hands the failure to the caller, whose retry asks again. */
    @Test
    public void serverErrorShowsTheDialogAndTheRetryAsksAgain() throws Exception {
        replies.put("/api/games/config", "{\"code\":1301,\"msg\":\"game offline\"}");
        MpayActivity screen = launch();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("game offline", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1002 game offline"), failures);
        assertTrue(screen.isFinishing());

        replies.put("/api/games/config", CONFIG);
        MpayActivity retry = launch();
        idleUntil(() -> retry.getHandler() != null);
        assertEquals(List.of("/api/games/config", "/api/games/config", "/api/games/settings"), seen);
        assertTrue(retry.getHandler() instanceof LoginSelectPage);
    }
}
