package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.androidcrashhandler.CrashHunterCore;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.onmyoji.Client;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The crash hunter as Client starts it and the engine calls it; uploads go to a 127.0.0.1 server (the kit's setUrl). */
@RunWith(RobolectricTestRunner.class)
public class PluginCrashHunterTest {
    private HttpServer server;
    // each upload: "type" -> its query type, then zip entry name -> content
    private final LinkedBlockingQueue<Map<String, String>> uploads = new LinkedBlockingQueue<Map<String, String>>();

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port. The kit's URL at 144 is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            Map<String, String> upload = new TreeMap<String, String>();
            // Keeps only the value of "type" from the query. A query without "type=" would be
            // stored whole.
            upload.put("type", exchange.getRequestURI().getQuery().replaceAll(".*type=([^&]*).*", "$1"));
            ZipInputStream zis = new ZipInputStream(exchange.getRequestBody());
            // Each zip entry is read to its end before the next. Entries are keyed by name, so a
            // repeated name keeps the last content.
            for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zis.transferTo(out);
                upload.put(e.getName(), out.toString("UTF-8"));
            }
            // -1 means no response body. The upload is queued only after the kit has had its 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            uploads.add(upload);
        });
        server.start();
        // Set before any Client starts in a test, so every upload of the test reaches this server.
        NTCrashHunterKit.sharedKit().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Map<String, String> nextUpload() throws Exception {
        // Uploads arrive from another thread. Up to 10 s are waited before the test fails with "no
        // upload".
        Map<String, String> upload = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull("no upload", upload);
        return upload;
    }

    private static PluginCrashHunter startClient() {
        // The full create, start, resume chain puts the plug-in in its started state.
        Client client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        return (PluginCrashHunter) client.getPlugin("crashhunter");
    }

    @Test
    public void uncaughtExceptionIsWrittenAndUploadedOnNextStart() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] seen = new Throwable[1];
        // Installed before the first Client is created, so the crash hunter finds it already in
        // place. seen[0] at 177 shows the exception is still handed on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        try {
            ActivityController<Client> first = Robolectric.buildActivity(Client.class).create().start().resume();
            assertFalse(((PluginCrashHunter) first.get().getPlugin("crashhunter")).isLastTimeCrash());
            // The log is written before the crash so it can be packed with it. It comes back as
            // "prelog.txt.other" at 187.
            File log = new File(first.get().getExternalDataDirectory(), "log.txt");
            log.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(log)) { os.write("engine log".getBytes()); }
            Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
            thread.start();
            // join() makes sure the crash has been handled and written before its directory is
            // counted.
            thread.join();
            assertTrue(seen[0] instanceof IllegalStateException);
            // Exactly one JAVA_CRASH_ directory must exist: at crash time the report is only
            // written to disk.
            File[] crashDirs = new File(NTCrashHunterKit.sharedKit().getUploadFileDir()).listFiles((d, n) -> n.startsWith("JAVA_CRASH_"));
            assertEquals(1, crashDirs.length);
            assertTrue(new File(crashDirs[0], "crashhunter.java").exists());
            first.pause().stop().destroy();

            // The second start finds the stored crash, reports it as last time's and uploads it.
            assertTrue(startClient().isLastTimeCrash());
            Map<String, String> upload = nextUpload();
            assertEquals("JAVA_CRASH", upload.get("type"));
            assertTrue(upload.get("crashhunter.java").contains("IllegalStateException: boom"));
            assertEquals("engine log", upload.get("prelog.txt.other"));
            assertEquals("g37", new JSONObject(upload.get("crashhunter.param")).getString("project"));
            assertTrue(upload.containsKey("crashhunter.di"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void postedFilesAndDataAreUploadedWithTheirType() throws Exception {
        PluginCrashHunter plugin = startClient();
        File a = File.createTempFile("main", ".log");
        File b = File.createTempFile("extra", ".log");
        try (FileOutputStream os = new FileOutputStream(a)) { os.write("A".getBytes()); }
        try (FileOutputStream os = new FileOutputStream(b)) { os.write("B".getBytes()); }

        // Features pair with the paths by position: "fb" belongs to b and is keyed by b's file
        // name in file_features.
        plugin.postFilesWithFeature(new String[]{a.getPath(), b.getPath()}, "LOG", new String[]{"fa", "fb"});
        Map<String, String> upload = nextUpload();
        assertEquals("LOG", upload.get("type"));
        assertEquals("A", upload.get(a.getName()));
        assertEquals("B", upload.get(b.getName()));
        assertEquals("fb", new JSONObject(upload.get("crashhunter.param")).getJSONObject("file_features").getString(b.getName()));
        assertTrue(upload.containsKey("crashhunter.di"));

        // The data goes up under its name plus ".data": "perf" becomes "perf.data".
        plugin.postData("perf", new byte[]{'x'}, "PERF");
        upload = nextUpload();
        assertEquals("PERF", upload.get("type"));
        assertEquals("x", upload.get("perf.data"));

        // the file's content goes up, not its path
        plugin.postOtherError("lua", a.getPath());
        upload = nextUpload();
        assertEquals("OTHER", upload.get("type"));
        assertEquals("A", upload.get("lua.other"));
    }

    @Test
    public void customTagsReachTheParamsWithinTheirLimits() throws Exception {
        PluginCrashHunter plugin = startClient();
        // Sets k0..k20, 21 tags, against a limit of 20. The 21st, k20, is refused rather than the
        // oldest being dropped.
        for (int i = 0; i < 21; i++) {
            plugin.ntExtendFunc("{\"methodId\":\"setCustomTagString\",\"tag_key\":\"k" + i + "\",\"tag_value\":\"v\"}");
        }
        // Removing k0 frees one slot, leaving 19.
        plugin.ntExtendFunc("{\"methodId\":\"removeCustomTag\",\"tag_key\":\"k0\"}");
        // A 33-character key is refused, so it takes no slot.
        plugin.ntExtendFunc("{\"methodId\":\"setCustomTagNumber\",\"tag_key\":\"" + "x".repeat(33) + "\",\"tag_value\":7}");
        // "n" takes the freed slot: 19 + 1 = 20 at 235.
        plugin.ntExtendFunc("{\"methodId\":\"setCustomTagNumber\",\"tag_key\":\"n\",\"tag_value\":7}");
        // Posting data carries the current tags in crashhunter.param.
        plugin.postData("tags", new byte[]{'x'}, "TAGS");

        JSONObject tags = new JSONObject(new JSONObject(nextUpload().get("crashhunter.param")).getString("custom_data_raw"));
        assertEquals(20, tags.length());
        assertFalse(tags.has("k0"));
        assertFalse(tags.has("k20"));
        assertEquals(7, tags.getInt("n"));
    }

    @Test
    public void backtraceSnapshotIsUploadedAndItsDirectoryGoes() throws Exception {
        PluginCrashHunter plugin = startClient();
        File root = new File(NTCrashHunterKit.sharedKit().getUploadFileDir());
        // Captures the calling thread, so this test method's name appears in the stack.
        plugin.captureBacktrace();
        Map<String, String> upload = nextUpload();
        assertEquals("BACKTRACE_SNAPSHOT", upload.get("type"));
        assertTrue(upload.get("backtrace.stack").contains("backtraceSnapshotIsUploadedAndItsDirectoryGoes"));
        assertTrue(upload.containsKey("crashhunter.di") && upload.containsKey("crashhunter.param"));

        // no such thread: nothing is captured and the snapshot directory does not stay
        assertFalse(CrashHunterCore.getInstance().captureThreadBackTrace(-1));
        for (int i = 0; i < 100 && root.list((d, n) -> n.startsWith("BACKTRACE_SNAPSHOT")).length > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, root.list((d, n) -> n.startsWith("BACKTRACE_SNAPSHOT")).length);
        // poll() without a timeout only checks what is already queued: the failed capture must not
        // have uploaded anything.
        assertSame(null, uploads.poll());
    }
}
