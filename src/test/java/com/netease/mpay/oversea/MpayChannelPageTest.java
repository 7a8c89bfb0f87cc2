package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.thirdapi.MpayThirdApiTest;
import com.netease.mpay.oversea.ui.LoginSelectPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.onmyoji.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The channel page of the login screen (LoginSelectPage, as MpayActivity's handler runs it) against a local mpay server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay")
public class MpayChannelPageTest {
    /**
     * QR_SERVER is replaced with this server's /qr on each request. The policy and web URLs are
     * only compared, never fetched.
     */
    private static final String CONFIG = "{\"version\":3,\"game_config\":{"
            + "\"login_config\":{\"new_privacy_mode\":1,\"privacy_text\":\"Read the <ntsdk href=\\\"http://127.0.0.1:1/policy\\\" action=\\\"outlink\\\">policy</ntsdk>.\"},"
            + "\"single_login\":{\"login_type\":0,\"login\":{\"name\":\"NetEase\",\"url\":\"http://127.0.0.1:1/web\"},"
            + "\"qrcode_server_list\":{\"domains\":[\"QR_SERVER\"]}},"
            + "\"account_type\":{\"guest\":{\"enable\":true,\"priority\":1},\"google\":{\"enable\":true,\"priority\":2,\"api_type\":\"sign in\"},"
            + "\"kakao\":{\"enable\":true,\"priority\":3},\"qrcode\":{\"enable\":true,\"priority\":4}}}}";

    private MpayTestServer server;
    /**
     * Synchronized because the server thread appends to it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private FragmentActivity activity;
    private final List<LoginInfo> logins = new ArrayList<>();
    private final List<Integer> failures = new ArrayList<>();
    private final List<String> scans = new ArrayList<>();
    /**
     * Counts across both QR logins of a test: odd polls answer "scanned", even polls "confirmed",
     * so each login sees exactly two polls.
     */
    private final AtomicInteger polls = new AtomicInteger();
    /**
     * Volatile because the server thread reads it when it answers the confirming poll.
     */
    private volatile String region = "netease_global";

    @Before
    public void setUp() throws Exception {
        MpayTestServer.forgetLastClick();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8×8 PNG, so the QR image view ends up with a drawable.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server = new MpayTestServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            if (path.equals("/qr.png")) {
                MpayTestServer.send(exchange, png.toByteArray());
                // null: the image response was already sent.
                return null;
            } else if (path.equals("/api/games/config")) {
                return CONFIG.replace("QR_SERVER", server.host() + "/qr");   // the QR server: this one under /qr
            } else if (path.equals("/qr/api/qrcode/create")) {
                return "{\"qrcode\":{\"uuid\":\"u-1\",\"status\":0,\"image_url\":\"" + server.host() + "/qr.png\"}}";
            } else if (path.equals("/qr/api/qrcode/status")) {
                // scanned on the first poll, confirmed on the next
                return polls.incrementAndGet() % 2 == 1 ? "{\"qrcode\":{\"status\":1}}"
                        : "{\"qrcode\":{\"status\":2,\"token\":\"qr-tk\",\"region\":\"" + region + "\"}}";
            }
            // Default reply, used for the login and detail calls: user 7 with token "tk".
            return "{\"user\":{\"id\":7,\"token\":\"tk\",\"login_types\":[3],\"minor_status\":0}}";
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The privacy text under the channels: its out link opens the page (a Custom Tab, else the browser). */
    @Test
    public void privacyLinkOpensItsPage() throws Exception {
        openChannelPage();
        TextView privacy = activity.findViewById(R.id.netease_mpay_oversea__privacy);
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        // The privacy text holds a single link.
        links[0].onClick(privacy);
        assertEquals("http://127.0.0.1:1/policy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The screen's config from the server, then the channel page; returns the titles of the channels it offers. */
    private List<String> openChannelPage() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.initSdk(activity);
        final BindResponse[] config = new BindResponse[1];
        new StartupTask(activity, "g1", true, data -> config[0] = data);
        idleUntil(Duration.ofMillis(100), () -> config[0] != null);
        SdkContext.getSession().setBindResponse(config[0]);

        TransmissionData.LoginData data = new TransmissionData.LoginData(LoginScene.LOGIN, MpayTestServer.recording(logins, failures, scans));
        AppResources.load(activity, activity.getResources(), null, AppResources.getLoadOptions(), null);   // as MpayActivity, no skin
        new LoginSelectPage(activity, data, null).onCreate(null);
        // Runs the posted UI work so the channel list has its adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (View item : channelItems()) {
            titles.add(((TextView) item.findViewById(R.id.netease_mpay_oversea__title)).getText().toString());
        }
        return titles;
    }

    /** The channel page's items, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    private List<View> channelItems() {
        RecyclerView list = activity.findViewById(R.id.netease_mpay_oversea__channel_login_items);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<View> items = new ArrayList<>();
        // No adapter yet gives an empty list rather than an exception.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Uses each position's own view type, since the channel rows may differ in layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            items.add(holder.itemView);
        }
        return items;
    }

    private void pick(String channel) {
        for (View item : channelItems()) {
            if (channel.equals(((TextView) item.findViewById(R.id.netease_mpay_oversea__title)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no channel " + channel);
    }

    /** Google (the UniSDK channel's GoogleCredentialApi) is offered and logs in with the device's account; Kakao,
     *  listed by the config but without its SDK, is not offered. */
    @Test
    public void googleOnTheChannelPageLogsIn() throws Exception {
        Client client = Robolectric.buildActivity(Client.class).create().start().resume().get();   // registers "google"
        // The web client id the Google channel reads from the app's metadata.
        shadowOf(client.getPackageManager()).getInternalMutablePackageInfo(client.getPackageName())
                .applicationInfo.metaData.putString("com.netease.mpay.oversea.WEB_CLIENT_ID", "web-client-1");
        // A credential provider service backed by the test provider, which answers for
        // googleAccount.
        ServiceInfo provider = new ServiceInfo();
        provider.name = "TestCredentialService";
        provider.packageName = client.getPackageName();
        provider.metaData = new Bundle();
        provider.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", MpayThirdApiTest.TestCredentialProvider.class.getName());
        shadowOf(client.getPackageManager()).addOrUpdateService(provider);
        ShadowServiceManager.setServiceAvailability("credential", false);
        // The test provider returns a token built from this name, which the login request must
        // carry as id-token-g-user-1.
        MpayThirdApiTest.googleAccount = "g-user-1";

        List<String> offered = openChannelPage();
        assertTrue(offered.toString(), offered.contains("google") && offered.contains("guest"));
        // kakao is enabled in the config but has no SDK present, so it must be filtered out.
        assertFalse(offered.toString(), offered.contains("kakao"));

        pick("google");
        idleUntil(Duration.ofMillis(100), () -> !logins.isEmpty() || !failures.isEmpty());
        assertEquals("failures " + failures, 1, logins.size());
        assertEquals("tk", logins.get(0).token);
        // The login must be the second-last request, with the detail fetch right after it.
        String login = seen.get(seen.size() - 2);
        assertTrue(login, login.startsWith("POST /api/users/login/v2/google ") && login.contains("third_token=id-token-g-user-1"));
        assertTrue(seen.get(seen.size() - 1), seen.get(seen.size() - 1).startsWith("GET /api/users/detail?"));
        assertTrue(activity.isFinishing());
    }

    /** The QR code channel shows the code of the config's QR server, polls it and, once another device confirmed it,
     *  logs in with the code's token; a code confirmed by an account of another region goes to the caller as the scan's
     *  result. */
    @Test
    public void qrCodeLoginPollsUntilConfirmed() throws Exception {
        openChannelPage();
        pick("qrcode");
        idleUntil(Duration.ofMillis(100), () -> !logins.isEmpty() || !failures.isEmpty());

        assertEquals("failures " + failures, 1, logins.size());
        assertNotNull(((ImageView) activity.findViewById(R.id.netease_mpay_oversea__qrcode_image)).getDrawable());
        // Exactly two polls: the first answers "scanned", the second "confirmed".
        assertEquals(2, seen.stream().filter(s -> s.startsWith("GET /qr/api/qrcode/status?") && s.contains("uuid=u-1")).count());
        String login = seen.get(seen.size() - 1);
        // The final login uses the token from the confirming poll.
        assertTrue(login, login.startsWith("POST / ") && login.contains("qrcode_token=qr-tk"));
        assertTrue(activity.isFinishing());

        // A region other than netease_global sends the scan to the caller instead of logging in.
        region = "netease_jp";
        // Without this, the second pick could fall inside the click debounce of the first.
        MpayTestServer.forgetLastClick();
        openChannelPage();
        pick("qrcode");
        idleUntil(Duration.ofMillis(100), () -> !scans.isEmpty());
        // logins stays at 1: the confirmed code of the other region does not log in.
        assertEquals(List.of("2 qr-tk"), scans);
        assertEquals(1, logins.size());
        assertTrue(activity.isFinishing());
    }
}
