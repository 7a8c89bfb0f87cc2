package com.netease.mpay.oversea;

import static com.netease.mpay.oversea.MpayTestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

/** mpay requests against a local mpay server (the host set through SdkContext.setServerHost). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.mpay") // a sandbox of its own: the HttpDNS singletons stay apart from the core tests
public class MpayRequestTest {
    private MpayTestServer server;
    private Activity activity;
    private final ArrayList<String> seen = new ArrayList<String>();
    /**
     * Set by the test thread and read by the server's request handler, which may run on another
     * thread.
     */
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        server = new MpayTestServer((exchange, body) -> {
            // One line per request (method, URI, body, User-Agent, Content-Type), so every part
            // can be checked with contains.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + " UA=" + exchange.getRequestHeaders().getFirst("User-Agent")
                    + " CT=" + exchange.getRequestHeaders().getFirst("Content-Type"));
            return reply;
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.initSdk(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] runStartup() throws Exception {
        // Slot 0 holds the config on success and slot 1 the error on failure; the wait ends as
        // soon as either is set.
        final Object[] result = new Object[2];
        new StartupTask(activity, "g1", true, new RequestCallback<BindResponse>() {
            @Override
            public void onSuccess(BindResponse data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int code, ErrorInfo errorInfo) {
                result[1] = errorInfo;
            }
        }).execute();
        idleUntil(() -> result[0] != null || result[1] != null);
        return result;
    }

    @Test
    public void startupParsesGameConfig() throws Exception {
        reply = "{\"version\":3,\"game_config\":{\"debug_mode\":false,"
                + "\"text\":{\"bind_user_description\":\"Bind to keep your data\"},"
                + "\"account_type\":{"
                + "\"guest\":{\"enable\":true,\"priority\":1},"
                + "\"nt_email\":{\"priority\":5,\"icon\":{\"background\":\"#fff\",\"text\":\"Email\",\"bind_text\":\"Bind email\"},\"permissions\":[\"email\"]},"
                + "\"kakao\":{\"enable\":true,\"priority\":9},"
                + "\"unbind_account\":{\"enable\":true}},"
                + "\"server_list\":{\"domains\":[\"https://sdk-next.example\"]}}}";
        Object[] result = runStartup();
        BindResponse config = (BindResponse) result[0];
        assertNotNull("no config: " + result[1], config);
        assertTrue(seen.get(0), seen.get(0).startsWith("GET /api/games/config?"));
        assertTrue(seen.get(0), seen.get(0).contains("game_id=g1") && seen.get(0).contains("app_channel=app_store"));

        // kakao's SDK is absent: listed but disabled; the enabled ones in priority order
        assertEquals(Arrays.asList(LoginType.NT_EMAIL, LoginType.GUEST), config.loginTypes);
        // The listed but disabled kakao entry is kept in accounts even though loginTypes leaves it
        // out.
        assertEquals(LoginType.KAKAO, config.accounts.get(0).type);
        assertFalse(config.accounts.get(0).enabled);
        BindResponse.BindEntry email = (BindResponse.BindEntry) config.getBindItem(LoginType.NT_EMAIL);
        assertEquals("Bind email", email.icon.bindText);
        assertEquals(Arrays.asList("email"), email.permissions);
        assertEquals("Bind to keep your data", config.tips.text);
        assertTrue(config.unbindEnabled);
        // The server_list domain is kept as the host and read back through a new ServiceFactory.
        assertEquals("https://sdk-next.example", new ServiceFactory(activity, "g1").getHostService().fetch().url);
    }

    @Test
    public void guestLoginPostsParamsAndParsesLoginInfo() throws Exception {
        reply = "{\"user\":{\"id\":123,\"account\":\"guest-a\",\"token\":\"tok-1\",\"login_types\":[1]}}";
        LoginInfo info = new RequestExecutor<LoginInfo>(activity, "g1", new ApiRequest3.ApiStep(activity, "g1"))
                .execute(new GuestLoginRequest("dev-1"));
        String request = seen.get(0);
        assertTrue(request, request.startsWith("POST /api/users/login/v2/channel_guest "));
        // Each parameter is checked as a substring, so its order in the form body does not matter.
        for (String param : new String[]{"device_id=dev-1", "channel_type=pn", "udid=udid-1", "game_id=g1", "cp=a", "lang=en"}) {
            assertTrue(param + " in " + request, request.contains(param));
        }
        assertTrue(request, request.contains("UA=NetEaseMpayOversea/") && request.contains("CT=application/x-www-form-urlencoded"));
        assertEquals("tok-1", info.token);
        assertEquals(123, info.id);
        // login_types [1] in the answer becomes pendingTypes [GUEST].
        assertEquals(Arrays.asList(LoginType.GUEST), info.pendingTypes);
    }

    @Test
    public void networkFailureTriesHttpDnsOnceThenFails() throws Exception {
        // HttpDNS: the local anycast list names a local lookup address that drops every connection
        final ServerSocket lookup = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        // Counts the connections the fake lookup accepted and dropped; an array so that the
        // thread's lambda can write it.
        final int[] lookups = new int[1];
        new Thread(() -> {
            try {
                // The loop ends when lookup.close() makes accept throw, and the catch ends the
                // thread quietly.
                while (true) {
                    lookup.accept().close();
                    lookups[0]++;
                }
            } catch (Exception ignored) {
            }
        }).start();
        String list = "{\"oversea\":[\"127.0.0.1:" + lookup.getLocalPort() + "\"]}";
        server.server.createContext("/hdserver",
                exchange -> MpayTestServer.send(exchange, android.util.Base64.encode(list.getBytes(), android.util.Base64.NO_WRAP)));
        new com.netease.ntunisdk.core.httpdns.HttpDnsKeyData(server.host() + "/hdserver", "proj", "token");

        // Binding a free port and closing it again leaves a port with nothing listening, so the
        // mpay host refuses the connection.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        SdkContext.getInstance().setServerHost("http://127.0.0.1:" + port);
        Object[] result = runStartup();
        // Closed only after startup has answered; this also ends the accept thread.
        lookup.close();
        ErrorInfo error = (ErrorInfo) result[1];
        assertNotNull(error);
        assertTrue(error.isNetworkError());
        assertTrue(lookups[0] <= 1); // the lookup tried once at most (its anycast address may be cached from before)
    }
}
