package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.TransmissionData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The bind page ("bind") shown by the screen's SdkConfig: channels from the account detail, an unbind through the mpay server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayBindPageTest {
    private MpayTestServer server;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the debounce state kept from an earlier test, so this test's first click is not
        // ignored.
        MpayTestServer.forgetLastClick();
        server = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(path + " " + body);
            // The detail reply binds steam (7) and discord (24); after an unbind the server
            // answers that only steam is left.
            return path.equals("/api/users/unbind")
                    // steam (7) stays bound
                    ? "{\"code\":0,\"user\":{\"login_types\":[7]}}"
                    // steam and discord (24) bound
                    : "{\"code\":0,\"user\":{\"id\":\"u1\",\"accounts\":[{\"login_type\":7,\"account\":\"steam-nick\"},{\"login_type\":24,\"account\":\"disc-nick\"}]}}";
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsChannelsAndUnbindsOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.initSdk(activity);
        // the game's config: steam, discord and xbox may be bound, bound ones may be unbound
        SdkContext.getSession().setBindResponse(new GameConfigRequest(activity).parseConfig(activity, new JSONObject(
                "{\"game_config\":{\"account_type\":{\"steam\":{},\"discord\":{},\"xbox\":{\"icon\":{\"bind_text\":\"Link Xbox\"}},"
                        + "\"unbind_account\":{\"enable\":true}}}}")));
        // The saved account's id and token are what the detail and unbind requests must carry.
        AccountInfo2 account = new AccountInfo2.AccountBuilder("u1", "n", null, "n", null, null, null, null).build();
        account.token = "tk1";
        LoginService.getInstance(activity, "g1").saveAccount(account);

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SdkConfig screen = new SdkConfig(activity, container, new DataHolder<HashMap<String, Object>>(new HashMap<String, Object>()));
        screen.navigateTo(new PageItem("bind", new TransmissionData.LoginData(LoginScene.BIND_USER, null)));
        // The bound list gets its adapter only after the detail reply is handled.
        assertTrue(idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.netease_mpay_oversea__bound_list)).getAdapter() != null));

        RecyclerView bound = activity.findViewById(R.id.netease_mpay_oversea__bound_list);
        RecyclerView unbound = activity.findViewById(R.id.netease_mpay_oversea__unbind_list);
        // Sorted, because only which channels are listed is checked, not their order.
        assertEquals("[disc-nick, steam-nick]", sorted(titles(bound)));
        // xbox is not bound, and its title comes from the config's bind_text.
        assertEquals("[Link Xbox]", titles(unbound).toString());
        assertTrue(seen.get(0), seen.get(0).startsWith("/api/users/detail "));

        // unbind discord: confirm, the server answers OK, the list follows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the click debounce
        // Clicking a bound row asks for confirmation before anything is sent.
        item(bound, titles(bound).indexOf("disc-nick")).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bound list is rebuilt from the unbind reply's login_types, which hold only 7.
        assertTrue(idleUntil(() -> titles(bound).size() == 1));

        String unbind = seen.get(seen.size() - 1);
        assertTrue(unbind, unbind.startsWith("/api/users/unbind ") && unbind.contains("user_id=u1")
                && unbind.contains("token=tk1") && unbind.contains("login_type=24"));
        assertEquals("[steam-nick]", titles(bound).toString());
        // discord has no bind_text in the config, so it is listed under its key.
        assertEquals("[Link Xbox, discord]", sorted(titles(unbound)));
    }

    /** bind page: QR code and PN entries of the config stay hidden in the list rebuilt after an unbind, as on the first render. */
    @Test
    public void unbindKeepsQrCodeAndPnHidden() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.initSdk(activity);
        SdkContext.getSession().setBindResponse(new GameConfigRequest(activity).parseConfig(activity, new JSONObject(
                "{\"game_config\":{\"account_type\":{\"steam\":{},\"discord\":{},\"qrcode\":{},\"pn\":{},"
                        + "\"unbind_account\":{\"enable\":true}}}}")));
        AccountInfo2 account = new AccountInfo2.AccountBuilder("u1", "n", null, "n", null, null, null, null).build();
        account.token = "tk1";
        LoginService.getInstance(activity, "g1").saveAccount(account);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new SdkConfig(activity, container, new DataHolder<HashMap<String, Object>>(new HashMap<String, Object>()))
                .navigateTo(new PageItem("bind", new TransmissionData.LoginData(LoginScene.BIND_USER, null)));
        assertTrue(idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.netease_mpay_oversea__bound_list)).getAdapter() != null));
        RecyclerView bound = activity.findViewById(R.id.netease_mpay_oversea__bound_list);
        RecyclerView unbound = activity.findViewById(R.id.netease_mpay_oversea__unbind_list);
        // qrcode and pn are in the config but must not appear; steam and discord are both bound,
        // so nothing else is left.
        assertEquals("[]", titles(unbound).toString());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the click debounce
        item(bound, titles(bound).indexOf("disc-nick")).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> titles(bound).size() == 1));
        // Only discord is added back; qrcode and pn stay out of the rebuilt list.
        assertEquals("[discord]", titles(unbound).toString());
    }

    /** the row the list shows at a position (its adapter binds it) */
    @SuppressWarnings("unchecked")
    private static android.view.View item(RecyclerView list, int position) {
        // Binds a fresh holder outside any layout pass, so a row's views can be read and clicked
        // even when the list has not laid itself out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // View type 0: every row of these lists is assumed to share one layout.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) item(list, i).findViewById(R.id.netease_mpay_oversea__title)).getText().toString());
        }
        return titles;
    }

    private static String sorted(List<String> titles) {
        // Sorts the given list in place.
        java.util.Collections.sort(titles);
        return titles.toString();
    }
}
