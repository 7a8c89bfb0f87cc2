package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.JavaWebsocket.WebSocket;
import com.JavaWebsocket.handshake.ClientHandshake;
import com.JavaWebsocket.server.WebSocketServer;
import com.netease.onmyoji.Client;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** CC live as the engine drives it: the "cclive" plug-in of the running Client. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CCLiveTest.ShadowCCPlayer.class)
public class CCLiveTest {
    @Implements(CCPlayer.class)
    public static class ShadowCCPlayer {
        /**
         * Native calls to nativeOnError are replaced so the handle passed to it is recorded.
         */
        static final List<Long> errors = new ArrayList<Long>();

        @Implementation
        protected static void nativeOnError(long handle) {
            errors.add(handle);
        }
    }

    private static PluginCCLive plugin() {
        Client client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        // The plug-in is looked up by name on a running Client, as the engine does.
        return (PluginCCLive) client.getPlugin("cclive");
    }

    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<WebSocket>();
    private final List<String> fetched = new ArrayList<String>();

    // the next message the server got, heartbeats (every 30 s of the clock) left aside
    private JSONObject next(String cmd) throws Exception {
        // A 10 s timeout leaves msg null, and the parse then throws, failing the test.
        String msg = received.poll(10, TimeUnit.SECONDS);
        JSONObject obj = new JSONObject(msg);
        if (obj.getString("cmd").equals("heartbeat")) return next(cmd);
        assertEquals(msg, cmd, obj.getString("cmd"));
        return obj;
    }

    // fetches until a message holding `part` comes, letting the fake clock run the controller's delayed retries
    private void fetchUntil(PluginCCLive cc, String part) throws Exception {
        for (int i = 0; i < 50; i++) {
            String[] msgs = cc.fetchMsg();
            if (msgs != null) fetched.addAll(Arrays.asList(msgs));
            if (fetched.toString().contains(part)) return;
            // SystemClock.sleep advances Robolectric's clock by 10 s; the real Thread.sleep gives
            // the socket threads time. 50 rounds cover up to 500 s of that clock.
            SystemClock.sleep(10000);
            Thread.sleep(100);
        }
        throw new AssertionError(part + " never came: " + fetched);
    }

    @Test
    public void messagesGoThroughServerReconnectAndGiveUp() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { opened.add(conn); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { received.add(message); }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { started.countDown(); }
        };
        ws.start();
        // The port is read only after onStart, so the config below names the real port.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        final byte[] config = ("{\"address\":[\"127.0.0.1:" + ws.getPort() + "\"]}").getBytes("UTF-8");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The config body lists the WebSocket address the controller connects to.
        http.createContext("/cc", ex -> { ex.sendResponseHeaders(200, config.length); ex.getResponseBody().write(config); ex.close(); });
        http.start();

        PluginCCLive cc = plugin();
        // An unknown cmd returns -2; config-http is accepted with 0.
        assertEquals(-2, cc.controlMsg("{\"cmd\":\"nothing\"}", 0));
        assertEquals(0, cc.controlMsg("{\"cmd\":\"config-http\",\"address\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/cc\"}", 0));
        cc.controlMsg("{\"cmd\":\"regist\",\"info\":{\"uid\":\"42\"}}", 7);
        JSONObject regist = next("regist");
        assertEquals("2", regist.getString("version"));
        // The second controlMsg argument is echoed back as the message's context.
        assertEquals(7, regist.getInt("context"));
        assertEquals("42", regist.getJSONObject("data").getString("uid"));
        WebSocket conn = opened.take();
        conn.send("{\"cmd\":\"regist\",\"code\":\"OK\"}");
        fetchUntil(cc, "OK");
        cc.controlMsg("{\"cmd\":\"sub\",\"groups\":[\"room1\"]}", 7);
        assertEquals("[\"room1\"]", next("sub").getJSONObject("data").getJSONArray("groups").toString());
        conn.send("{\"cmd\":\"pub\",\"data\":\"hello\"}");
        fetchUntil(cc, "hello");
        // Once everything has been fetched, fetchMsg returns null, not an empty array.
        assertNull(cc.fetchMsg());

        // the server drops the socket: the controller comes back, registers and subscribes again
        conn.close();
        fetchUntil(cc, "RECONNECT");
        SystemClock.sleep(10000); // its retry waits under 10 s
        assertEquals("42", next("regist").getJSONObject("data").getString("uid"));
        opened.take().send("{\"cmd\":\"regist\",\"code\":\"OK\"}");
        assertEquals("[\"room1\"]", next("sub").getJSONObject("data").getJSONArray("groups").toString());

        // both servers gone: it retries up to its limit, then gives up
        fetched.clear();
        http.stop(0);
        ws.stop();
        fetchUntil(cc, "CONNECT_FAIL");
        String all = fetched.toString();
        // Seven split pieces mean six RECONNECT messages before CONNECT_FAIL.
        assertEquals(all, 7, all.split("RECONNECT").length);
        // After giving up, a further 60 s of the fake clock brings no new message.
        SystemClock.sleep(60000);
        Thread.sleep(300);
        assertNull(cc.fetchMsg());
    }

    @Test
    public void playerMadeThroughPluginReportsErrors() {
        PluginCCLive cc = plugin();
        CCPlayer player = cc.createCCPlayer();
        player.setHandle(5);
        player.playLive("rtmp://127.0.0.1/live/room1");
        player.login("src", "urs", "token");
        player.playVOD("http://127.0.0.1:1/none.mp4");
        // playLive and playVOD each report an error with handle 5; login reports none.
        assertEquals(Arrays.asList(5L, 5L), ShadowCCPlayer.errors);
        assertEquals(0, player.getTextureName());
        cc.destroyCCPlayer(player);
    }
}
