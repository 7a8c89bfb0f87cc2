package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.LoginIcons;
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

/** mpay user centre ("home"): the logged-in account's id, nickname and login type; logout back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayUserCenterTest {
    private MpayTestServer server;
    private final List<String> asked = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        MpayTestServer.forgetLastClick();
        // the screen asks the server for the account detail only
        server = new MpayTestServer((exchange, body) -> {
            asked.add(exchange.getRequestURI().getQuery());
            return "{\"code\":0,\"user\":{\"id\":\"10001\",\"display_name\":\"Player\",\"accounts\":[{\"login_type\":4,\"account\":\"fb-player\"}]}}";
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsTheAccountAndLogoutReachesTheCaller() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.initSdk(activity);
        SdkContext.getSettings().setSessionToken("session-1");
        // the account a facebook login left on this device
        AccountInfo2 account = new AccountInfo2.AccountBuilder("10001", "player@mail", null, "Player", null, null,
                new ArrayList<LoginType>(Arrays.asList(LoginType.FACEBOOK)), null).withNickname("Nick").build();
        account.token = "login-token";
        account.type = LoginType.FACEBOOK;
        new ServiceFactory(activity, "g1").getLoginService().saveAccount(account);

        final int[] failure = {0};
        TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.LOGIN, new LoginCallback2() {
            @Override
            public void onFailure(int code, String message, int flag) {
                failure[0] = code;
            }
        });
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SdkConfig config = new SdkConfig(activity, container, new DataHolder<HashMap<String, Object>>(new HashMap<String, Object>()));
        config.navigator = new PageNavigator(config) {
            public void selectLoginType(LoginType type) { }
            public void showPage(FlowCallback.ActivityResultEvent event) { }
            public void showRestoreAccount() { }
        };
        // the menu's logout entry, as the user centre's config gives it
        PageItem logout = new PageItem("logout", data);
        logout.title = "Log out";
        logout.icon = new PageItem.Icon(new ColorDrawable(0xff000000));
        config.addPage(logout);
        config.navigateTo(new PageItem("home", data));

        final TextView nickname = (TextView) container.findViewById(R.id.netease_mpay_oversea__nickname);
        assertTrue(idleUntil(() -> "Nick".contentEquals(nickname.getText())));
        assertEquals("ID: 10001", ((TextView) container.findViewById(R.id.netease_mpay_oversea__id)).getText().toString());
        assertTrue(asked.get(0).contains("user_id=10001"));
        ImageView loginType = (ImageView) container.findViewById(R.id.netease_mpay_oversea__login_type);
        assertEquals(View.VISIBLE, loginType.getVisibility());
        assertEquals(((GradientDrawable) LoginIcons.create(activity, LoginType.FACEBOOK, false).getDrawable()).getColor().getDefaultColor(),
                ((GradientDrawable) loginType.getDrawable()).getColor().getDefaultColor());

        RecyclerView entries = (RecyclerView) container.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        entries.measure(0, 0);
        entries.layout(0, 0, 1000, 1000);
        assertEquals(1, entries.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click debounce
        entries.getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10005, failure[0]);
        assertTrue(activity.isFinishing());
    }
}
