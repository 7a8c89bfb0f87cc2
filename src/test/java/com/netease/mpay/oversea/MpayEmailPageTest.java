package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The security email page (email): the typed email is checked on the page, then its code is sent by the mpay server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayEmailPageTest {
    private MpayTestServer server;
    private final List<String> seen = new ArrayList<String>();
    /**
     * Volatile because the server thread reads it while the test changes it between submissions.
     */
    private volatile String reply = "{\"code\":0}";
    private FragmentActivity activity;
    private SdkConfig config;

    @Before
    public void setUp() throws Exception {
        MpayTestServer.forgetLastClick();
        server = new MpayTestServer((exchange, body) -> {
            seen.add(exchange.getRequestURI().getPath() + " " + body);
            return reply;
        });
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.initSdk(activity);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        config = new SdkConfig(activity, container, new DataHolder<HashMap<String, Object>>(new HashMap<String, Object>()));
        // Navigator calls that would leave this screen do nothing, so the test only follows pages
        // shown through navigateTo.
        config.navigator = new PageNavigator(config) {
            public void selectLoginType(LoginType type) { }
            public void showPage(FlowCallback.ActivityResultEvent event) { }
            public void showRestoreAccount() { }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The "setting" page (set a security email, step 101) as the navigator opens it. */
    private void openSetting() {
        TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.BIND_USER, null, null);
        // The base URL that the code page's URL is built from; see the last assertion of the test
        // below.
        data.url = server.host() + "/security_email";
        PageItem item = new PageItem("setting", data);
        // Step 101: setting a security email.
        item.pageType = 101;
        config.navigateTo(item);
    }

    private void submit(String email) throws Exception {
        ((EditText) activity.findViewById(R.id.netease_mpay_oversea__mail_input)).setText(email);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        ((Button) activity.findViewById(R.id.netease_mpay_oversea__positive_button)).performClick();
    }

    private String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** An invalid email is refused on the page; a valid one is sent for its code: a refusal stays, an OK moves to the code page. */
    @Test
    public void invalidEmailIsRefusedAndAValidOneGetsItsCode() throws Exception {
        openSetting();
        submit("not-an-email");
        // The format check runs on the page: a refusal dialog, and no request sent.
        assertEquals("Invalid email address", dialogMessage());
        assertTrue(seen.isEmpty());

        // A nonzero code shows the server's msg and leaves the page on "setting".
        reply = "{\"code\":1402,\"msg\":\"Too many codes sent\"}";
        submit("player@example.com");
        assertTrue(idleUntil(() -> "Too many codes sent".equals(dialogMessage())));
        assertEquals("setting", config.getCurrent().id);

        // Cleared so that only the request of this submission is counted.
        seen.clear();
        reply = "{\"code\":0}";
        submit("player@example.com");
        assertTrue(idleUntil(() -> "security_input_code".equals(config.getCurrent().id)));
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("/api/users/login/v2/email/send_code "));
        // The email is form-encoded: "@" is sent as "%40".
        assertTrue(seen.get(0), seen.get(0).contains("email=player%40example.com"));
        assertTrue(seen.get(0), seen.get(0).contains("op_type=2"));
        assertTrue(seen.get(0), seen.get(0).contains("scene=bind_user"));
        // the code is entered on the next page, for the same step and email
        assertTrue(config.getFragment() instanceof SecurityCodePage);
        assertEquals(101, config.getCurrent().pageType);
        assertEquals("player@example.com", config.getCurrent().accountId);
        // For example, the host + "/security_email" plus
        // ?email=player%40example.com&page_type=101.
        assertEquals(server.host() + "/security_email?email=player%40example.com&page_type=101", config.getCurrent().getUrl());
    }

    /** The check before an unbind (step 142) of a passport account whose passport has no email yet binds the email to it. */
    @Test
    public void unbindCheckOfAPassportWithoutEmailBindsTheEmail() throws Exception {
        // The account's only login type is NT_PASSPORT; no email is set on it.
        AccountInfo2 account = new AccountInfo2.AccountBuilder("u7", null, null, "Player", null, null,
                new ArrayList<LoginType>(Arrays.asList(LoginType.NT_PASSPORT)), null).build();
        account.token = "tk7";
        new ServiceFactory(activity, "g1").getLoginService().saveAccount(account);
        PageItem item = new PageItem("unbind", new TransmissionData.LoginData(LoginScene.BIND_FOR_UNBIND, null, null));
        // Step 142: the check before an unbind.
        item.pageType = 142;
        config.navigateTo(item);
        assertEquals("Enter the passport to unlink",
                ((TextView) activity.findViewById(R.id.netease_mpay_oversea__tips)).getText().toString());

        submit("player@example.com");
        assertTrue(idleUntil(() -> !seen.isEmpty()));
        // op_type 12 here, against 2 for setting an email at step 101.
        assertTrue(seen.get(0), seen.get(0).contains("op_type=12"));
        // The id and token come from the account saved above.
        assertTrue(seen.get(0), seen.get(0).contains("user_id=u7&token=tk7"));
        assertTrue(seen.get(0), seen.get(0).contains("scene=bind_for_unbind"));
    }
}
