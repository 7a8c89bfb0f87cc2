package com.netease.mpay.oversea.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.oversea.scan.tasks.handlers.ScannerHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The scanner against a local scanner server (Consts.API_PREFIX); the scanned text comes in as the camera part hands it. */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {
    /**
     * Port 0 lets the system pick a free port, so base is built from the port actually bound.
     */
    private HttpServer server;
    private String base;
    /**
     * One entry per request, in arrival order, as "METHOD path Content-Type body"; tests index
     * into it, so index 0 is always the config fetch.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    /**
     * Each outcome is recorded as a string, so a test can check the whole sequence with one
     * assertEquals on results.
     */
    private final ScannerCallback callback = new ScannerCallback() {
        public void onScannerNeedPay(String payInfo) { results.add("pay " + payInfo); }
        public void onScannerLoginSuccess(String uid) { results.add("login " + uid); }
        public void onScannerCancel() { results.add("cancel"); }
    };

    /**
     * Reads the whole request body before answering so the form can be recorded; a missing
     * Content-Type is recorded as "null".
     */
    private void reply(HttpExchange ex, String body) throws java.io.IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + form);
        byte[] bytes = body.getBytes("UTF-8");
        // The length is the UTF-8 byte count, not the character count; closing the body stream
        // ends the exchange.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * The qrcode data is a JSON string inside JSON, so callbacks get raw text: qr(1) gives uuid
     * "u1" and data {"type":1}. confirm_url points back at this server so the confirm POST lands
     * on /confirm.
     */
    private String qr(int type) {
        return "{\"code\":0,\"qrcode\":{\"uuid\":\"u" + type + "\",\"status\":1,\"data\":\"{\\\"type\\\":" + type + "}\"},"
                + "\"confirm_url\":\"" + base + "/confirm\",\"app_data\":{\"name\":\"Onmyoji\",\"web_token_persist\":0}}";
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/qrcode/config", ex -> reply(ex, "{\"code\":0,\"config\":{\"scan_domain_regex\":\"^http://127\\\\.0\\\\.0\\\\.1:\\\\d+/qr/\"}}"));
        server.createContext("/qr/login", ex -> reply(ex, qr(1)));
        server.createContext("/qr/pay", ex -> reply(ex, qr(2)));
        server.createContext("/confirm", ex -> reply(ex, "{\"code\":0}"));
        server.start();
        // Consts fields are static, so they are set again before every test, followed by a
        // ScannerApp reset.
        Consts.API_PREFIX = base + "/api";
        Consts.APP_ID = "onmyoji";
        ScannerApp.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), idling the main looper so callbacks posted by
     * the HTTP threads run; the final assert fails the test on timeout.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the scanner as its caller does and returns the scanner screen. */
    private Activity scan(String qrData) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // "cd" comes back as confirm_data in the confirm POST. Robolectric only records the
        // started intent, so the scanner screen is built from it by hand.
        ScannerHandler.open(game, qrData, null, ScannerCallbacksManager.getInstance().enqueue(callback), 0, "cd");
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(QrScannerActivity.class, started).setup().get();
    }

    @Test
    public void loginQrIsConfirmedAndReportsSuccess() throws Exception {
        Activity scanner = scan(base + "/qr/login?id=1");
        ShadowActivity shadow = shadowOf(scanner);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirmIntent = shadow.getNextStartedActivityForResult();
        // The confirm screen is started for result with request code 2.
        assertEquals(2, confirmIntent.requestCode);
        // The confirm screen is another QrScannerActivity, built from the intent the scanner
        // started.
        Activity confirm = Robolectric.buildActivity(QrScannerActivity.class, confirmIntent.intent).setup().get();
        assertEquals("Log in to Onmyoji on the other device?",
                ((TextView) confirm.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_tip1)).getText().toString());

        confirm.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_positive).performClick();
        // The confirm POST runs off the main thread, so this waits for the screen to finish rather
        // than checking at once.
        waitFor(confirm::isFinishing);
        String post = requests.get(requests.size() - 1);
        assertTrue(post, post.startsWith("POST /confirm application/x-www-form-urlencoded uuid=u1&confirm_data=cd&is_remember=0"));
        // Request 0 is the config fetch and request 1 the scan GET, which also carries the form
        // Content-Type.
        assertTrue(requests.get(1), requests.get(1).startsWith("GET /qr/login application/x-www-form-urlencoded"));

        // Robolectric does not deliver activity results, so the confirm screen's result is handed
        // to the scanner here.
        shadow.receiveResult(confirmIntent.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // The login callback receives the qrcode data string, not a user id.
        assertEquals("[login {\"type\":1}]", results.toString());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void confirmScreenCancelReportsCancel() throws Exception {
        Activity scanner = scan(base + "/qr/login");
        waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirmIntent = shadowOf(scanner).getNextStartedActivityForResult();
        Activity confirm = Robolectric.buildActivity(QrScannerActivity.class, confirmIntent.intent).setup().get();
        confirm.findViewById(R.id.netease_mpay_oversea__codescanner_confirm_negative).performClick();
        // Cancelling finishes the confirm screen at once; no server call is waited for.
        assertTrue(confirm.isFinishing());

        shadowOf(scanner).receiveResult(confirmIntent.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void payQrReportsNeedPay() throws Exception {
        Activity scanner = scan(base + "/qr/pay");
        // A pay QR opens no confirm screen: the scanner finishes and leaves the uuid and confirm
        // URL in Consts for the payment step.
        waitFor(scanner::isFinishing);
        assertEquals("[pay {\"type\":2}]", results.toString());
        assertEquals("u2", Consts.QRCODE_UUID);
        assertEquals(base + "/confirm", Consts.CONFIRM_PAY_URL);
    }

    @Test
    public void textOutsideTheConfigPatternIsRefused() throws Exception {
        Activity scanner = scan("https://elsewhere.example/qr/login");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This QR code is not supported.", shadowOf(dialog).getMessage().toString());
        // Only the config request reached the server; refused text is never fetched.
        assertEquals(1, requests.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals("[cancel]", results.toString());
    }
}
