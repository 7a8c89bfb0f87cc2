package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.LoginIcons;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.UserCenterPage;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** mpay user centre from the game's launch (LoginLauncher.LAUNCH_USER_CENTER): the server's tabs as the home page's
 *  entries (a web tab opening its address), the logged-in account's id, nickname and login type, the quick-login switch, the bind page and back, the
 *  security email hub and its steps, logout back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayUserCenterTest {
    private MpayTestServer server;
    /**
     * The server thread adds to this list while the test thread streams over it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();
    private final List<Integer> failures = new ArrayList<Integer>();
    private MpayActivity screen;
    /**
     * Written by the test thread and read on the server thread.
     */
    private volatile String sendCodeReply = "{\"code\":1,\"msg\":\"try later\"}";   // the step stays on its page

    @Before
    public void setUp() throws Exception {
        // Done before launch, so an earlier test's last click cannot drop this test's first one.
        MpayTestServer.forgetLastClick();
        server = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            // Records path, query and body. A request without a query records "null".
            seen.add(path + " " + exchange.getRequestURI().getQuery() + " " + body);
            if (path.equals("/api/games/user_center/tab_config")) {
                // The tab order sets the entry positions used by entry(): 0 bind, 1 security
                // email, 2 quick login, 3 account_deletion, 4 logout.
                return "{\"user_center\":{\"tab\":[{\"id\":\"bind\"},{\"id\":\"security_email\",\"url\":\"https://uc.example/email\"},"
                        + "{\"id\":\"quick_login\"},{\"id\":\"account_deletion\",\"url\":\"https://uc.example/delete\"},{\"id\":\"logout\"}]}}";
            }
            if (path.equals("/api/users/login/v2/email/send_code")) {
                return sendCodeReply;
            }
            // Any other path gets "{}".
            return path.equals("/api/users/detail")
                    ? "{\"code\":0,\"user\":{\"id\":\"10001\",\"display_name\":\"Player\",\"accounts\":[{\"login_type\":4,\"account\":\"fb-player\"}]}}"
                    : "{}";
        });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        server.initSdk(caller);
        // the account a facebook login left on this device
        AccountInfo2 account = new AccountInfo2.AccountBuilder("10001", "player@mail", null, "Player", null, null,
                new ArrayList<LoginType>(Arrays.asList(LoginType.FACEBOOK)), null).withNickname("Nick").build();
        account.token = "login-token";
        // Type FACEBOOK makes home show the Facebook login icon.
        account.type = LoginType.FACEBOOK;
        // Saved for game g1, the game initSdk configures, so the user centre finds this account
        // and its token.
        new ServiceFactory(caller, "g1").getLoginService().saveAccount(account);

        screen = MpayTestServer.launch(caller, LoginLauncher.LAUNCH_USER_CENTER,
                new TransmissionData.LoginData(LoginScene.LOGIN, MpayTestServer.recording(new ArrayList<>(), failures))).get();
        // Waits for the home page's entry list to be in the layout.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.netease_mpay_oversea__user_center_entry_list) != null));
        assertTrue(screen.getHandler() instanceof UserCenterPage);
        String tabs = seen.stream().filter(s -> s.startsWith("/api/games/user_center/tab_config ")).findFirst().get();
        // The tab request carries the saved account's id and token.
        assertTrue(tabs, tabs.contains("user_id=10001&token=login-token"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home page's entry at a position, scrolled to and laid out, past the click debounce. */
    private View entry(int position) {
        RecyclerView list = screen.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        // Scrolling and a layout are needed before the holder exists. Without them
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // One second on the looper's clock gets past the 500 ms click debounce and runs posted
        // layout work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsTheAccountTheQuickLoginSwitchAndLogoutReachesTheCaller() throws Exception {
        final TextView nickname = screen.findViewById(R.id.netease_mpay_oversea__nickname);
        // The nickname comes from the saved account and may be set later, so it is waited for.
        assertTrue(idleUntil(() -> "Nick".contentEquals(nickname.getText())));
        assertEquals("ID: 10001", ((TextView) screen.findViewById(R.id.netease_mpay_oversea__id)).getText().toString());
        assertTrue(seen.stream().anyMatch(s -> s.startsWith("/api/users/detail ") && s.contains("user_id=10001")));
        ImageView loginType = screen.findViewById(R.id.netease_mpay_oversea__login_type);
        assertEquals(View.VISIBLE, loginType.getVisibility());
        // Drawables do not compare by value, so the icon's colour is compared with the Facebook
        // icon from LoginIcons.
        assertEquals(((GradientDrawable) LoginIcons.create(screen, LoginType.FACEBOOK, false).getDrawable()).getColor().getDefaultColor(),
                ((GradientDrawable) loginType.getDrawable()).getColor().getDefaultColor());

        List<String> titles = new ArrayList<String>();
        RecyclerView list = screen.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) entry(i).findViewById(R.id.netease_mpay_oversea__title)).getText().toString());
        }
        // The account_deletion tab shows its id as its title.
        assertEquals(Arrays.asList("Link account", "Security email", "Quick login", "account_deletion", "Log out"), titles);

        // the quick-login switch asks with the account's token
        entry(2).performClick();
        // The request arrives on the server thread, so the looper runs until it is recorded.
        assertTrue(idleUntil(() -> seen.stream().anyMatch(s -> s.startsWith("/api/users/quick_login "))));
        String quick = seen.stream().filter(s -> s.startsWith("/api/users/quick_login ")).findFirst().get();
        // The switch asks to turn quick login on (enable=1).
        assertTrue(quick, quick.contains("user_id=10001&token=login-token") && quick.contains("enable=1"));

        // Log out asks for confirmation, and the dialog's positive button confirms.
        entry(4).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout reaches the caller as onFailure with code 10005, and the screen finishes.
        assertEquals(Arrays.asList(10005), failures);
        assertTrue(screen.isFinishing());
    }

    /** A step of the security email hub: its button, an email typed and sent, the server's refusal keeping the page. */
    private void emailStep(int button) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        screen.findViewById(button).performClick();
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__mail_input)).setText("new@mail.example");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        // The default reply, code 1 "try later", shows a dialog and the step keeps its page.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()));
        ShadowAlertDialog.getLatestDialog().dismiss();
        screen.onBackPressed();   // the step's back: the hub
    }

    /** The security email entry opens its hub: with no backup email it offers the set step, with one the change and
     *  unlink steps; each sends its email request (op_type 2, 4, 6) and comes back to the hub, whose back goes home. */
    @Test
    public void securityEmailHubOpensItsSteps() throws Exception {
        entry(1).performClick();
        // With no backup email, only the set step is offered.
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay_oversea__safe_mail_modify).getVisibility());
        emailStep(R.id.netease_mpay_oversea__safe_mail_set);
        LoginService accounts = new ServiceFactory(screen, "g1").getLoginService();
        AccountInfo2 account = accounts.loadAccount();
        // The hub reads the account again when reopened, so a saved email counts as the backup
        // one.
        account.email = "old@mail.example";   // the backup email, from now on
        accounts.saveAccount(account);
        screen.onBackPressed();
        entry(1).performClick();
        // The hub shows the backup email, and set is hidden.
        assertEquals("old@mail.example", ((TextView) screen.findViewById(R.id.netease_mpay_oversea__tips)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay_oversea__safe_mail_set).getVisibility());
        emailStep(R.id.netease_mpay_oversea__safe_mail_modify);
        emailStep(R.id.netease_mpay_oversea__safe_mail_unbind);
        List<String> ops = new ArrayList<String>();
        seen.stream().filter(s -> s.startsWith("/api/users/login/v2/email/send_code "))
                .forEach(s -> ops.add(s.replaceAll(".*(op_type=\\d).*", "$1")));
        assertEquals(Arrays.asList("op_type=2", "op_type=4", "op_type=6"), ops);

        screen.onBackPressed();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.netease_mpay_oversea__user_center_entry_list) != null));
    }

    /** The security email steps carry their tab's web address: once "set" has sent its code, the code page loads it with
     *  the email and step, and the page's back returns to the step. A tab with a web address opens its page there. */
    @Test
    public void webTabsOpenTheirAddress() throws Exception {
        // A reply without code 1 lets set go on to the code page.
        sendCodeReply = "{}";
        entry(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the buttons' debounce
        screen.findViewById(R.id.netease_mpay_oversea__safe_mail_set).performClick();
        ((EditText) screen.findViewById(R.id.netease_mpay_oversea__mail_input)).setText("new@mail.example");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        assertTrue(idleUntil(() -> MpayTestServer.find(screen.getWindow().getDecorView(), WebView.class) != null));
        WebView code = MpayTestServer.find(screen.getWindow().getDecorView(), WebView.class);
        // The email is URL-encoded (@ as %40), and page_type=101 marks the set step.
        assertEquals("https://uc.example/email?email=new%40mail.example&page_type=101", shadowOf(code).getLastLoadedUrl());
        // The page's JavaScript bridge NtMpay. Calling back() does what the page would.
        Object bridge = shadowOf(code).getJavascriptInterface("NtMpay");
        bridge.getClass().getMethod("back").invoke(bridge);
        assertTrue(idleUntil(() -> screen.findViewById(R.id.netease_mpay_oversea__mail_input) != null));

        screen.onBackPressed();   // the hub
        screen.onBackPressed();   // home
        // Position 3 is account_deletion, whose tab has a web address.
        entry(3).performClick();
        assertEquals("https://uc.example/delete",
                shadowOf(MpayTestServer.find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /** The bind entry opens the bind page; back shows home again (the bind page, replaced, loads nothing more). */
    @Test
    public void bindPageAndBackToHome() throws Exception {
        entry(0).performClick();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.netease_mpay_oversea__bound_list) != null
                && ((RecyclerView) screen.findViewById(R.id.netease_mpay_oversea__bound_list)).getAdapter() != null));

        // Back replaces the bind page with home, so its list is gone.
        screen.onBackPressed();
        assertTrue(idleUntil(() -> "Nick".contentEquals(((TextView) screen.findViewById(R.id.netease_mpay_oversea__nickname)).getText())));
        assertNull(screen.findViewById(R.id.netease_mpay_oversea__bound_list));
        // the account's detail: for home, the bind page, home again
        assertEquals(3, seen.stream().filter(s -> s.startsWith("/api/users/detail ")).count());
    }
}
