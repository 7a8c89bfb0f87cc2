package com.dev.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.HttpDnsModel2;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.kas.DaemonService;

import android.app.NotificationManager;
import android.content.Context;


/** Orbit jobs through DownloadManager.process against a loopback server that honours single byte ranges. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static HttpServer server;
    private static final byte[] DATA = new byte[300000];
    private static final List<String> ranges = new CopyOnWriteArrayList<>();
    private static volatile long slowMillis = 0;

    @BeforeClass
    public static void serve() throws Exception {
        new Random(7).nextBytes(DATA);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (!path.endsWith(".bin")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
            }
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : DATA.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; !head && i < DATA.length; i += 10000) {
                    out.write(DATA, i, Math.min(10000, DATA.length - i));
                    if (slowMillis > 0) Thread.sleep(slowMillis);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** collects callbacks, idling the main looper (Worker's main instance) while waiting */
    static class Collector implements DownloadJobCallback {
        final List<JSONObject> progress = new CopyOnWriteArrayList<>();
        final List<JSONObject> finish = new CopyOnWriteArrayList<>();

        public void onProgress(JSONObject o) { progress.add(o); }

        public void onFinish(JSONObject o) { finish.add(o); }

        JSONObject await(String type, String filename) throws Exception {
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                for (JSONObject o : finish) {
                    if (type.equals(o.optString("type")) && (filename == null || filename.equals(o.optString("filename")))) return o;
                }
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            throw new AssertionError("no " + type + " " + filename + " in " + finish);
        }
    }

    private static String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JSONObject file(String name, File dir, String hash) throws Exception {
        return new JSONObject().put("targeturl", url(name)).put("filepath", new File(dir, name).getPath())
                .put("size", DATA.length).put("hash", hash);
    }

    private static JSONObject job(String id, JSONObject... files) throws Exception {
        return new JSONObject().put("methodId", "download").put("projectid", "test").put("downloadid", id)
                .put("type", "other").put("downfile", new JSONArray(java.util.Arrays.asList(files)));
    }

    private static File dir(String name) {
        init();
        File d = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        d.mkdirs();
        return d;
    }

    /** the game's activity: DownloadManager keeps the context of its first init (the keep-alive needs an Activity) */
    private static ActivityController<Activity> game;

    private static void init() {
        if (game == null) game = Robolectric.buildActivity(Activity.class).setup();
        DownloadManager.init(game.get());
        // the phone's free storage
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19);
        // the end report of a job goes to loopback
        HttpDnsModel2.update("impression-report.example", new String[]{"127.0.0.1"});
    }

    @Test
    public void twoFilesReachDiskWithCallbacks() throws Exception {
        File d = dir("two");
        Collector c = new Collector();
        // the game's way in: UniSDK's download instance, callbacks through the client's registered callback
        DownloadManager.addCallback("default", c);
        SdkMgr.getDLInst().extendFunc(job("two", file("a.bin", d, md5(DATA)), file("b.bin", d, md5(DATA))).toString());
        JSONObject end = c.await("job", "__DOWNLOAD_END__");
        DownloadManager.removeCallback("default");
        assertTrue(end.toString(), end.optBoolean("finished"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(d, "a.bin").toPath()));
        assertArrayEquals(DATA, Files.readAllBytes(new File(d, "b.bin").toPath()));
        int tasks = 0;
        for (JSONObject o : c.finish) {
            if ("task".equals(o.optString("type")) && o.optString("filename").endsWith(".bin")) {
                assertEquals(0, o.optInt("code"));
                tasks++;
            }
        }
        assertEquals(2, tasks);
        assertFalse(c.progress.isEmpty());
    }

    /** downloader: a redirect whose Location is a relative path is followed on the same server */
    @Test
    public void relativeRedirectIsFollowed() throws Exception {
        File d = dir("redirect");
        // the redirect's host lookup stays on loopback
        HttpDnsModel2.update("127.0.0.1", new String[]{"127.0.0.1"});
        server.createContext("/r/", ex -> {
            ex.getResponseHeaders().add("Location", "/x.bin");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        try {
            JSONObject f = file("x.bin", d, md5(DATA)).put("targeturl", url("r/x.bin"));
            Collector c = new Collector();
            DownloadManager.process(job("redirect", f).toString(), c);
            JSONObject end = c.await("job", "__DOWNLOAD_END__");
            assertTrue(end.toString(), end.optBoolean("finished"));
            assertArrayEquals(DATA, Files.readAllBytes(new File(d, "x.bin").toPath()));
        } finally {
            server.removeContext("/r/");
        }
    }

    @Test
    public void resumeSendsRangeFromPartialTempFile() throws Exception {
        File d = dir("resume");
        JSONObject job = job("resume", file("r.bin", d, md5(DATA)));
        DownFile df = DownFile.newInstances(BaseModel.newInstance(job), job).get(0);
        Files.write(new File(df.tmpfilepath).toPath(), java.util.Arrays.copyOf(DATA, 100000));
        ranges.clear();
        Collector c = new Collector();
        DownloadManager.process(job.toString(), c);
        assertTrue(c.await("job", "__DOWNLOAD_END__").optBoolean("finished"));
        assertTrue(ranges.toString(), ranges.contains("bytes=100000-"));
        assertArrayEquals(DATA, Files.readAllBytes(new File(d, "r.bin").toPath()));
    }

    @Test
    public void wrongHashAndMissingFileFailTheirTasks() throws Exception {
        File d = dir("bad");
        Collector c = new Collector();
        DownloadManager.process(job("bad", file("h.bin", d, "00000000000000000000000000000000"), file("missing", d, md5(DATA))).toString(), c);
        JSONObject end = c.await("job", "__DOWNLOAD_END__");
        assertFalse(end.optBoolean("finished"));
        JSONObject hash = null, missing = null;
        for (JSONObject o : c.finish) {
            if (o.optString("filename").endsWith("h.bin")) hash = o;
            if (o.optString("filename").endsWith("missing")) missing = o;
        }
        assertNotNull(c.finish.toString(), hash);
        assertEquals(3, hash.optInt("code")); // HashError
        assertFalse(new File(d, "h.bin").exists());
        assertNotNull(c.finish.toString(), missing);
        assertEquals(404, missing.optInt("httpcode"));
    }

    @Test
    public void cancelWaitingAndRunningJobs() throws Exception {
        File d = dir("cancel");
        slowMillis = 200;
        try {
            Collector running = new Collector(), waiting = new Collector(), cancel = new Collector();
            DownloadManager.process(job("run", file("s.bin", d, md5(DATA))).toString(), running);
            DownloadManager.process(job("wait", file("w.bin", d, md5(DATA))).toString(), waiting);
            DownloadManager.process(new JSONObject().put("methodId", "downloadcancel").put("downloadid", "wait").toString(), cancel);
            assertEquals(0, waiting.await("job", "__DOWNLOAD_QUEUE_CLEAR__").optInt("code"));
            DownloadManager.process(new JSONObject().put("methodId", "downloadcancel").put("downloadid", "run").toString(), cancel);
            JSONObject end = running.await("job", "__DOWNLOAD_END__");
            assertEquals(12, end.optInt("code")); // JobCancel
            assertFalse(new File(d, "s.bin").exists());
            assertFalse(new File(d, "w.bin").exists());
        } finally {
            slowMillis = 0;
        }
    }

    @Test
    public void backgroundAliveRunsDaemonWhileTheGameIsAway() throws Exception {
        init();
        DownloadManager.process(new JSONObject().put("methodId", "downloadsetoptions")
                .put("options", new JSONObject().put("backgroundalive", true)).toString());
        Collector c = new Collector();
        DownloadManager.process(new JSONObject().put("methodId", "downloadgetoptions").toString(), c);
        c.await("global", null);
        ShadowApplication app = Shadows.shadowOf(game.get().getApplication());
        game.pause().stop();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent started = app.getNextStartedService();
        assertNotNull(started);
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
        game.start().resume();
        Intent stopped = app.getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(DaemonService.class.getName(), stopped.getComponent().getClassName());
    }

    /** the notification plug-in shows a job's progress and takes it away at the end */
    @Test
    public void jobProgressNotificationDismissedAtEnd() throws Exception {
        File d = dir("ntf");
        // the kit posts through the context DownloadManager was first given
        NotificationManager nm = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        slowMillis = 40;
        try {
            Collector c = new Collector();
            DownloadManager.process(job("ntf", file("n.bin", d, md5(DATA))).put("shownotificationbar", "true").toString(), c);
            boolean shown = false;
            for (long end = System.currentTimeMillis() + 20000; !shown && System.currentTimeMillis() < end; Thread.sleep(20)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                shown = Shadows.shadowOf(nm).size() > 0;
            }
            assertTrue(shown);
            assertTrue(c.await("job", "__DOWNLOAD_END__").optBoolean("finished"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(0, Shadows.shadowOf(nm).size());
        } finally {
            slowMillis = 0;
        }
    }
}
