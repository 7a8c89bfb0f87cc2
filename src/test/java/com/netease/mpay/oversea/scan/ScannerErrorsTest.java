package com.netease.mpay.oversea.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.netease.mpay.oversea.scan.server.ServerApiCallback;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.tasks.QrScanTask;
import com.netease.mpay.oversea.scan.tasks.reponses.QrScanResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The scanner's error paths against a local scanner server (Consts.API_PREFIX). */
@RunWith(RobolectricTestRunner.class)
public class ScannerErrorsTest {
    /**
     * Written from the server handler thread as well as the main thread; tests read it only after
     * waitFor sees the expected size.
     */
    private final List<String> results = new ArrayList<>();

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void configServerDownShowsNetworkErrorThenCancels() throws Exception {
        // Binding port 0 and closing the socket at once gives a port with nothing listening, so
        // the config fetch fails to connect.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Consts.API_PREFIX = "http://127.0.0.1:" + port;
        ScannerApp.getInstance().reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected list has no "run", so the Runnable must not run when the config fetch
        // fails.
        ScannerApp.getInstance().call(activity, new ScannerCallback() {
            public void onScannerNeedPay(String payInfo) { results.add("pay"); }
            public void onScannerLoginSuccess(String uid) { results.add("login"); }
            public void onScannerCancel() { results.add("cancel"); }
        }, null, () -> results.add("run"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error. Please try again later.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void serverErrorCodeReachesTheCallbackWithItsMessage() throws Exception {
        // Each test has its own server, stopped in the finally block.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qr/login", ex -> {
            // Records Content-Type and query: the scan parameters travel in the query string of a
            // form-typed request.
            results.add(ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestURI().getQuery());
            // HTTP status 200 with a non-zero code in the body; failure is judged by that JSON
            // code.
            byte[] body = "{\"code\":1301,\"msg\":\"QR code expired\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new QrScanTask(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/qr/login", "s1", null,
                    new ServerApiCallback<QrScanResponse>() {
                        public void onSuccess(QrScanResponse response) { results.add("success"); }
                        public void onFailure(int code, ApiError error) { results.add(code + " " + error.reason); }
                    }).execute();
            // Two entries are expected: the request the server saw, then the callback's outcome.
            waitFor(() -> results.size() == 2);
            assertTrue(results.get(0), results.get(0).startsWith("application/x-www-form-urlencoded cp=a&cv=1.7.1"));
            // The third QrScanTask argument arrives as the last query parameter, scene.
            assertTrue(results.get(0), results.get(0).endsWith("&scene=s1"));
            // The callback gets code 10001 rather than the server's 1301, with the server's msg as
            // reason.
            assertEquals("10001 QR code expired", results.get(1));
        } finally {
            server.stop(0);
        }
    }
}
