package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** The security email page (issue 19, email): the typed email is checked on the page, then its code is sent by the mpay server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayEmailPageTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<String>();
    private volatile String reply = "{\"code\":0}";
    private FragmentActivity activity;
    private SdkConfig config;

    @Before
    public void setUp() throws Exception {
        ScreenClicks.forgetLastClick();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SdkContext.getInstance().init(activity, "udid-1", new GameConfig("g1", "app_store", "https://sdk-global.example", GameLanguage.EN, false));
        SdkContext.getInstance().setServerHost("http://127.0.0.1:" + server.getAddress().getPort());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        config = new SdkConfig(activity, container, new DataHolder<HashMap<String, Object>>(new HashMap<String, Object>()));
        config.navigator = new PageNavigator(config) {
            public void selectLoginType(LoginType type) { }
            public void showPage(FlowCallback.ActivityResultEvent event) { }
            public void showRestoreAccount() { }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The "setting" page (set a security email, step 101) as the navigator opens it. */
    private void openSetting() {
        TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.BIND_USER, null, null);
        data.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/security_email";
        PageItem item = new PageItem("setting", data);
        item.pageType = 101;
        config.addPage(item);
        config.navigator.navigate("setting");
    }

    private void submit(String email) throws Exception {
        ((EditText) activity.findViewById(R.id.netease_mpay_oversea__mail_input)).setText(email);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        ((Button) activity.findViewById(R.id.netease_mpay_oversea__positive_button)).performClick();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** An invalid email is refused on the page; a valid one is sent for its code: a refusal stays, an OK moves to the code page. */
    @Test
    public void invalidEmailIsRefusedAndAValidOneGetsItsCode() throws Exception {
        openSetting();
        submit("not-an-email");
        assertEquals("Invalid email address", dialogMessage());
        assertTrue(seen.isEmpty());

        reply = "{\"code\":1402,\"msg\":\"Too many codes sent\"}";
        submit("player@example.com");
        await(() -> "Too many codes sent".equals(dialogMessage()));
        assertEquals("setting", config.getCurrent().id);

        seen.clear();
        reply = "{\"code\":0}";
        submit("player@example.com");
        await(() -> "security_input_code".equals(config.getCurrent().id));
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("/api/users/login/v2/email/send_code "));
        assertTrue(seen.get(0), seen.get(0).contains("email=player%40example.com"));
        assertTrue(seen.get(0), seen.get(0).contains("op_type=2"));
        assertTrue(seen.get(0), seen.get(0).contains("scene=bind_user"));
        // the code is entered on the next page, for the same step and email
        assertTrue(config.getFragment() instanceof SecurityCodePage);
        assertEquals(101, config.getCurrent().pageType);
        assertEquals("player@example.com", config.getCurrent().accountId);
        assertTrue(config.getCurrent().getUrl().endsWith("/security_email"));
    }

    /** The check before an unbind (step 142) of a passport account whose passport has no email yet binds the email to it. */
    @Test
    public void unbindCheckOfAPassportWithoutEmailBindsTheEmail() throws Exception {
        AccountInfo2 account = new AccountInfo2.AccountBuilder("u7", null, null, "Player", null, null,
                new ArrayList<LoginType>(Arrays.asList(LoginType.NT_PASSPORT)), null).build();
        account.token = "tk7";
        new ServiceFactory(activity, "g1").getLoginService().saveAccount(account);
        PageItem item = new PageItem("unbind", new TransmissionData.LoginData(LoginScene.BIND_FOR_UNBIND, null, null));
        item.pageType = 142;
        config.addPage(item);
        config.navigator.navigate("unbind");
        assertEquals("Enter the passport to unlink",
                ((TextView) activity.findViewById(R.id.netease_mpay_oversea__tips)).getText().toString());

        submit("player@example.com");
        await(() -> !seen.isEmpty());
        assertTrue(seen.get(0), seen.get(0).contains("op_type=12"));
        assertTrue(seen.get(0), seen.get(0).contains("user_id=u7&token=tk7"));
        assertTrue(seen.get(0), seen.get(0).contains("scene=bind_for_unbind"));
    }
}
