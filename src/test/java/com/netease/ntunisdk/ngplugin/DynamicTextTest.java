package com.netease.ntunisdk.ngplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.example.ntuserprotocol.R;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;
import com.netease.onmyoji.Client;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Dynamic text: SdkNgplugin points ngplugin at the text server, a PluginActivityProxy (as mpay's) shows the texts. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTextTest {
    private HttpServer server;
    private Client client;

    /** A screen as mpay's MpayActivity: handler from registerDynamic, shows the protocol layout. */
    public static class TextActivity extends PluginActivityProxy {
        static PluginHandler handler;

        @Override
        public PluginHandler getPluginHandler() {
            return handler;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.uni_p_view);
        }
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The config answers with a hash and the url of the text file on this same server.
        server.createContext("/api/config", ex -> reply(ex, "{\"code\":200,\"data\":{\"hash\":\"h1\",\"url\":\"" + base + "/text\"}}"));
        // The value carries <b> markup. The assertion expects "Terms today", so the tags must not
        // show in the title.
        server.createContext("/text", ex -> reply(ex, "{\"en-us\":{\"unisdk_protocol_title\":\"Terms <b>today</b>\"}}"));
        server.start();
        client = Robolectric.buildActivity(Client.class).create().start().resume().get();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Each test passes its own key, so each gets its own PluginManager instance.
     */
    private String titleWithTextServer(String domain, String key) throws Exception {
        SdkBase ngplugin = SdkMgr.getInst().getSdkInstMap().get("channel_ngplugin");
        SdkMgr.getInst().setPropStr("DYNAMIC_TEXT_DOMAIN", domain);
        // The domain is set before init, which is when ngplugin is pointed at the text server.
        ngplugin.init(code -> { });
        CountDownLatch done = new CountDownLatch(1);
        TextActivity.handler = PluginManager.getInstance(key).registerDynamic(client, "mpay", "1.0", key,
                DynamicTextLanguage.EN, done::countDown);
        // The callback must fire even when the server cannot be reached, as the second test needs.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The handler is assigned first, because the screen asks for it while it is created.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class).setup().get();
        return ((TextView) screen.findViewById(R.id.uni_p_title_tv)).getText().toString();
    }

    @Test
    public void textFromTheTextServerReplacesTheLayoutString() throws Exception {
        assertEquals("Terms today", titleWithTextServer("http://127.0.0.1:" + server.getAddress().getPort(), "a"));
    }

    @Test
    public void unreachableTextServerLeavesTheOriginal() throws Exception {
        // Nothing listens on port 1, so the title keeps the layout's own string.
        assertEquals("User Agreement", titleWithTextServer("http://127.0.0.1:1", "b"));
    }
}
