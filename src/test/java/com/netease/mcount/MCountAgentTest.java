package com.netease.mcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.mcount.clientlog.ClientLogAgent2;
import com.netease.mcount.event.EventRecord;
import com.netease.mcount.runtime.LogManager;
import com.netease.mcount.storage.db.DrpfDbManager;
import com.netease.mcount.storage.db.McountDbManager;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.onmyoji.Client;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** mcount as mpay's EventTracker will drive it: config, events, client logs, DRPF logs, against one 127.0.0.1 server. */
@RunWith(RobolectricTestRunner.class)
public class MCountAgentTest {
    /**
     * Static, so it counts across the whole test class; each test's app key (ev1, gz2 and so on)
     * is new, and no config, database or scheduler from an earlier test is reused.
     */
    private static int agents;
    /**
     * The server thread appends while the test thread reads, so a copy-on-write list lets the test
     * iterate without locking.
     */
    private final List<String[]> requests = new CopyOnWriteArrayList<>(); // path, signature, encoding, body
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile int clientLogStatus = 200;
    private volatile int drpfStatus = 200;
    private HttpServer server;
    private Context app;
    private String appKey;
    private MCountAgent agent;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port; the real one is read back below to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            // The body is gunzipped before it is recorded, so assertions and the signature check
            // below see the plain JSON.
            if ("gzip".equals(ex.getRequestHeaders().getFirst("X-Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            requests.add(new String[]{path, ex.getRequestHeaders().getFirst("Gas3-Clientlog-Signature"),
                    ex.getRequestHeaders().getFirst("X-Content-Encoding"), new String(body, StandardCharsets.UTF_8)});
            int status = 200;
            String answer = "{\"code\":0}";
            if (path.equals("/config")) {
                // The config the agent stores: batches of 2, at most 3 cached events, a one-hour
                // expiry, and compression only for app keys that start with "gz".
                answer = "{\"code\":0,\"config\":{\"enabled\":true,\"upload_interval\":1,\"upload_only_wifi\":false,"
                        + "\"upload_batch\":2,\"max_cache_items\":3,\"max_items_one_round\":100,\"expire_time\":3600,"
                        + "\"compress\":" + ex.getRequestURI().getQuery().contains("app_key=gz")
                        + ",\"exclude_keys\":[],\"base_transaction_id\":\"t\"},\"drpf_config\":{\"enabled\":true,"
                        + "\"upload_interval\":1,\"upload_batch\":10,\"max_cache_items\":10,\"max_items_one_round\":10,"
                        + "\"expire_time\":3600,\"compress\":false}}";
            } else if (path.equals("/client/sdk/clientlog_batch")) {
                // Taken from the field, so a test can make client log uploads fail (500) and then
                // succeed again.
                status = clientLogStatus;
                answer = "{\"code\":200}";
            } else if (path.equals("/drpf")) {
                status = drpfStatus;
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        Robolectric.buildActivity(Client.class).create().start().resume();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        SdkBase sdk = SdkMgr.getInst();
        sdk.setPropStr("DISABLE_HTTPDNS", "1");
        sdk.setPropStr("JF_GAMEID", "g37");
        sdk.setPropStr("JF_LOG_KEY", "logkey");
        sdk.setPropStr("UNISDK_DRPF_URL", base + "/drpf");
        // The base URL for the agent's /config and /client_info requests, so they reach the local
        // server too.
        Defaults.PRIMARY_FILE_NAME = base;
        ClientLogAgent.getInst().init(new ClientLogAgent2(app));
        ClientLogAgent.getInst().setClientLogUrl(base);
    }

    /** A fresh agent (its own config, db and scheduler), marked main and initialised as the tracker does. */
    private void initAgent(String prefix) {
        // A new key per test, such as "ev1", gives the agent its own instance, config and
        // database.
        appKey = prefix + (++agents);
        agent = MCountAgent.getInstance(appKey, "mpay");
        agent.markMainInst();
        agent.init(app, new MCountConfig.Builder(appKey, "mpay").appChannel("netease").build());
        // Tests start only after the server config is applied and client info has gone up exactly
        // once.
        await(() -> !agent.isDisabled() && count("/client_info") == 1);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private long count(String path) {
        return requests.stream().filter(r -> r[0].equals(path)).count();
    }

    private McountDbManager db() {
        return McountDbManager.getInstance(app, appKey, "mpay");
    }

    private static void await(BooleanSupplier done) {
        // Polls every 20 ms and fails the test after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    @Test
    public void initFetchesConfigThenEventsGoUpInBatchesAndAFailedRoundKeepsThem() throws Exception {
        initAgent("ev");
        // 3 is the max_cache_items served by /config, which shows the fetched config was saved.
        assertEquals(3, new com.netease.mcount.runtime.ConfigHolder(appKey, "mpay").loadConfig(app).maxCacheItems);
        String clientInfo = requests.stream().filter(r -> r[0].equals("/client_info")).findFirst().get()[3];
        assertEquals("netease", new JSONObject(clientInfo).getString("app_channel"));

        // Every client log upload now fails until the status is set back to 200.
        clientLogStatus = 500;
        for (int i = 0; i < 3; i++) {
            HashMap<String, Object> kv = new HashMap<>();
            kv.put("page_name", "login" + i);
            agent.logEvent(app, "page", kv);
        }
        // Waits until all 3 events are stored and at least one upload attempt has failed.
        await(() -> db().countEvents() == 3 && count("/client/sdk/clientlog_batch") > 0);
        // Gives the failed round time to finish; the events must still be there afterwards.
        Thread.sleep(100);
        assertEquals(3, db().countEvents());
        // Requests from this index on are the ones made once uploads succeed.
        int failed = requests.size();
        clientLogStatus = 200;
        await(() -> db().countEvents() == 0);
        int sent = 0;
        for (String[] r : requests.subList(failed, requests.size())) {
            JSONObject batch = new JSONObject(r[3]);
            assertEquals("g37", batch.getString("gameid"));
            // upload_batch is 2, so the 3 events need at least two requests, such as 2 + 1.
            assertTrue(batch.getJSONArray("data").length() <= 2);
            sent += batch.getJSONArray("data").length();
        }
        assertEquals(3, sent);
    }

    @Test
    public void clientLogSentAtOnceIsSignedAndGzippedWhenConfigSaysSo() throws Exception {
        initAgent("gz");
        ClientLogAgent.getInst().saveClientLog(app, "{\"step\":\"login_ok\"}");
        await(() -> count("/client/sdk/clientlog_batch") == 1);
        String[] sent = requests.get(requests.size() - 1);
        assertEquals("gzip", sent[2]);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("logkey".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // Lowercase hex HMAC-SHA256 of the uncompressed body, keyed with JF_LOG_KEY.
        for (byte b : mac.doFinal(sent[3].getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), sent[1]);
        JSONObject log = new JSONObject(sent[3]).getJSONArray("data").getJSONObject(0);
        assertEquals("login_ok", log.getString("step"));
        assertEquals("g37", log.getString("gameid"));
    }

    @Test
    public void drpfLogGoesUpAsAnArrayAnd400CountsAsDone() throws Exception {
        initAgent("drpf");
        // A 400 from the DRPF endpoint must still remove the log from the DRPF database.
        drpfStatus = 400;
        JSONObject payload = new JSONObject().put("step", "open");
        DRPFAgent.getInst().sendDrpf(payload, "g37", "sdk", "login");
        await(() -> count("/drpf") >= 1 && DrpfDbManager.getInstance(app).countEvents() == 0);
        JSONArray sent = new JSONArray(requests.stream().filter(r -> r[0].equals("/drpf")).findFirst().get()[3]);
        assertEquals("open", sent.getJSONObject(0).getString("step"));
    }

    @Test
    public void expiredEventsAreCleanedAndTheCacheTrimsToItsMaximum() throws Exception {
        initAgent("trim");
        // 7200 s ago, twice the 3600 s expire_time, so this event counts as expired.
        long old = System.currentTimeMillis() - 7200 * 1000L;
        db().insertEvent(new EventRecord(null, "old", old, "", "", "", 0, new JSONObject(), new JSONObject()));
        LogManager.cleanExpiredLogs(app, appKey, "mpay");
        assertEquals(0, db().countEvents());

        for (int i = 0; i < 5; i++) {
            // Timestamps of roughly now (old + 7200 s + i ms) keep these 5 events unexpired; with
            // max_cache_items 3 only 3 remain.
            LogManager.saveLog(app, appKey, "mpay", new EventRecord(null, "e" + i, old + 7200 * 1000L + i, "", "", "", 0, new JSONObject(), new JSONObject()));
        }
        assertEquals(3, db().countEvents());
    }
}
