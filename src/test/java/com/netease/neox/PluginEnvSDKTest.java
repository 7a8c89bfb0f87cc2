package com.netease.neox;

import static org.junit.Assert.assertEquals;

import com.netease.environment.chinese.Rc4Utils;
import com.netease.onmyoji.Client;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Text review as the engine drives it: plug-in "envsdk" of Client, rules served encrypted from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, PluginEnvSDKTest.ShadowPluginEnvSDK.class})
public class PluginEnvSDKTest {
    // Must match the key given to initSdk at 355, or the served rules cannot be decrypted.
    static final String KEY = "g37-rules-key";
    // The first words group applies to every channel. The second applies only on "world" up to
    // level 10. The third backtracks on text without "b".
    static final String RULES = "{\"version\":\"20261210\",\"mask\":\"*\",\"nickname\":{\"cheat\":\"cheat|外挂\"},"
            + "\"words\":[{\"patterns\":{\"curse\":\"fool\"}},{\"channels\":[\"world\"],\"max_level\":10,\"patterns\":{\"ad\":\"qq\\\\d+\"}},"
            + "{\"channels\":[\"slow\"],\"patterns\":{\"runaway\":\"(.*a){20}b\"}}]}";

    /** The engine's side of the plug-in's natives. */
    @Implements(PluginEnvSDK.class)
    public static class ShadowPluginEnvSDK {
        /**
         * Both natives feed this one queue, so results come back in the order the reviews were
         * queued.
         */
        static final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Implementation
        protected static void NativeOnReviewNickName(int eventId, String json) {
            results.add(json);
        }

        @Implementation
        protected static void NativeOnReviewWords(int eventId, String json) {
            results.add(json);
        }
    }

    HttpServer server;
    String host;
    PluginEnvSDK plugin;

    @Before
    public void setUp() throws Exception {
        final byte[] payload = encrypt(RULES);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rules/g37", exchange -> {
            // The length is sent up front and matches the payload exactly.
            exchange.sendResponseHeaders(200, payload.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(payload);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        Client client = Robolectric.buildActivity(Client.class).create().get();
        plugin = (PluginEnvSDK) client.getPlugin("envsdk");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** LZMA (size known) -> RC4 through Rc4Utils -> Base64, as the rule server does. */
    static byte[] encrypt(String json) throws Exception {
        ByteArrayOutputStream lzma = new ByteArrayOutputStream();
        LZMA2Options options = new LZMA2Options();
        // 1 << 16 = 65536 bytes of dictionary; the rules text is far smaller.
        options.setDictSize(1 << 16);
        byte[] bytes = json.getBytes("UTF-8");
        // The uncompressed size goes into the header, so exactly bytes.length bytes must be
        // written before close.
        try (LZMAOutputStream out = new LZMAOutputStream(lzma, options, bytes.length)) {
            out.write(bytes);
        }
        // The steps run LZMA, then RC4, then Base64; the plug-in has to undo them in reverse.
        return Base64.getEncoder().encode(Rc4Utils.rc4Encrypt(lzma.toByteArray(), KEY));
    }

    /** initSdk runs on the plug-in's thread; an async review queued after it brings back its result. */
    String initThenReviewAsync(String host, String nickname) throws Exception {
        plugin.initSdk("g37", KEY, host);
        // Queued on the plug-in's thread after initSdk, so it runs only once the rules are loaded.
        // Its result comes back through the native, waited for up to 20 s.
        plugin.reviewNicknameAsync(nickname);
        return ShadowPluginEnvSDK.results.poll(20, TimeUnit.SECONDS);
    }

    static void assertResult(int code, String message, String hit, String json) throws Exception {
        JSONObject result = new JSONObject(json);
        assertEquals(json, code, result.getInt("code"));
        assertEquals(json, message, result.getString("message"));
        // "hit" is compared as text: "-1" when nothing matched, otherwise a JSON array of rule
        // names.
        assertEquals(json, hit, result.get("hit").toString());
    }

    @Test
    public void nicknamesPassOrComeBackMasked() throws Exception {
        // The whole match becomes a single mask character: "外挂" turns into one "*".
        assertResult(206, "*王", "[\"cheat\"]", initThenReviewAsync(host, "外挂王"));
        assertEquals("20261210", plugin.getRegularVersion());
        assertResult(200, "pass", "-1", plugin.reviewNickname("Alice"));
        // full-width letters fold to "cheat" under NFKC; the original text is what gets masked
        assertResult(206, "Ｉ*er", "[\"cheat\"]", plugin.reviewNickname("Ｉｃｈｅａｔer"));
        assertResult(200, "pass", "-1", plugin.reviewNickname(""));
    }

    @Test
    public void wordsAreReviewedByLevelAndChannel() throws Exception {
        initThenReviewAsync(host, "");
        // Level 5 is within max_level 10 on "world", so both "curse" and "ad" hit, each masked as
        // one "*".
        assertResult(206, "you * *", "[\"curse\",\"ad\"]", plugin.reviewWords("5", "world", "you fool qq123"));
        // Level 50 is above max_level 10, so the "ad" rule does not apply.
        assertResult(206, "you * qq123", "[\"curse\"]", plugin.reviewWords("50", "world", "you fool qq123"));
        // "guild" is not among the "ad" rule's channels.
        assertResult(206, "you * qq123", "[\"curse\"]", plugin.reviewWords("5", "guild", "you fool qq123"));
        assertResult(200, "pass", "-1", plugin.reviewWords("5", "world", ""));
        // a rule that backtracks without end is cut at the time limit
        assertResult(100, "time out", "-1", plugin.reviewWords("1", "slow", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaac"));
        // The four full-width letters fold to "fool" and are masked as one "*".
        plugin.reviewWordsAsync("5", "world", "ｆｏｏｌ");
        assertResult(206, "*", "[\"curse\"]", ShadowPluginEnvSDK.results.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void aServerThatIsDownLeavesTheCachedRulesOrNone() throws Exception {
        int deadPort;
        // The socket is closed once its port is read, so nothing listens there and connections to
        // it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            deadPort = socket.getLocalPort();
        }
        String down = "http://127.0.0.1:" + deadPort;
        // nothing fetched, nothing cached: no rules, every text passes
        assertResult(200, "pass", "-1", initThenReviewAsync(down, "外挂"));
        assertEquals("", plugin.getRegularVersion());
        // fetched once, then the server is gone: the cached rules still apply
        assertResult(206, "*", "[\"cheat\"]", initThenReviewAsync(host, "外挂"));
        assertResult(206, "*", "[\"cheat\"]", initThenReviewAsync(down, "外挂"));
        // An empty extra info is refused with false; a non-empty one is accepted.
        assertEquals(false, plugin.setExtraInfo(""));
        assertEquals(true, plugin.setExtraInfo("role-1"));
    }
}
