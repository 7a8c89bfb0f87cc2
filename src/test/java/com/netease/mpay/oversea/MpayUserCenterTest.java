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
 *  entries, the logged-in account's id, nickname and login type, the quick-login switch, the bind page and back,
 *  logout back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayUserCenterTest {
    private MpayTestServer server;
    private final List<String> seen = new CopyOnWriteArrayList<String>();
    private final List<Integer> failures = new ArrayList<Integer>();
    private MpayActivity screen;

    @Before
    public void setUp() throws Exception {
        MpayTestServer.forgetLastClick();
        server = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(path + " " + exchange.getRequestURI().getQuery() + " " + body);
            if (path.equals("/api/games/user_center/tab_config")) {
                return "{\"user_center\":{\"tab\":[{\"id\":\"bind\"},{\"id\":\"quick_login\"},{\"id\":\"logout\"}]}}";
            }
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
        account.type = LoginType.FACEBOOK;
        new ServiceFactory(caller, "g1").getLoginService().saveAccount(account);

        screen = MpayTestServer.launch(caller, LoginLauncher.LAUNCH_USER_CENTER,
                new TransmissionData.LoginData(LoginScene.LOGIN, MpayTestServer.recording(new ArrayList<>(), failures))).get();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.netease_mpay_oversea__user_center_entry_list) != null));
        assertTrue(screen.getHandler() instanceof UserCenterPage);
        String tabs = seen.stream().filter(s -> s.startsWith("/api/games/user_center/tab_config ")).findFirst().get();
        assertTrue(tabs, tabs.contains("user_id=10001&token=login-token"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home page's entry at a position, scrolled to and laid out, past the click debounce. */
    private View entry(int position) {
        RecyclerView list = screen.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsTheAccountTheQuickLoginSwitchAndLogoutReachesTheCaller() throws Exception {
        final TextView nickname = screen.findViewById(R.id.netease_mpay_oversea__nickname);
        assertTrue(idleUntil(() -> "Nick".contentEquals(nickname.getText())));
        assertEquals("ID: 10001", ((TextView) screen.findViewById(R.id.netease_mpay_oversea__id)).getText().toString());
        assertTrue(seen.stream().anyMatch(s -> s.startsWith("/api/users/detail ") && s.contains("user_id=10001")));
        ImageView loginType = screen.findViewById(R.id.netease_mpay_oversea__login_type);
        assertEquals(View.VISIBLE, loginType.getVisibility());
        assertEquals(((GradientDrawable) LoginIcons.create(screen, LoginType.FACEBOOK, false).getDrawable()).getColor().getDefaultColor(),
                ((GradientDrawable) loginType.getDrawable()).getColor().getDefaultColor());

        List<String> titles = new ArrayList<String>();
        RecyclerView list = screen.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) entry(i).findViewById(R.id.netease_mpay_oversea__title)).getText().toString());
        }
        assertEquals(Arrays.asList("Link account", "Quick login", "Log out"), titles);

        // the quick-login switch asks with the account's token
        entry(1).performClick();
        assertTrue(idleUntil(() -> seen.stream().anyMatch(s -> s.startsWith("/api/users/quick_login "))));
        String quick = seen.stream().filter(s -> s.startsWith("/api/users/quick_login ")).findFirst().get();
        assertTrue(quick, quick.contains("user_id=10001&token=login-token") && quick.contains("enable=1"));

        entry(2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(10005), failures);
        assertTrue(screen.isFinishing());
    }

    /** The bind entry opens the bind page; back shows home again (the bind page, replaced, loads nothing more). */
    @Test
    public void bindPageAndBackToHome() throws Exception {
        entry(0).performClick();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.netease_mpay_oversea__bound_list) != null
                && ((RecyclerView) screen.findViewById(R.id.netease_mpay_oversea__bound_list)).getAdapter() != null));

        screen.onBackPressed();
        assertTrue(idleUntil(() -> "Nick".contentEquals(((TextView) screen.findViewById(R.id.netease_mpay_oversea__nickname)).getText())));
        assertNull(screen.findViewById(R.id.netease_mpay_oversea__bound_list));
        // the account's detail: for home, the bind page, home again
        assertEquals(3, seen.stream().filter(s -> s.startsWith("/api/users/detail ")).count());
    }
}
