package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.ntunisdk.core.others.OnUnShiveringClickListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The mpay tests' local mpay server (127.0.0.1, SdkContext's server host), the waits and the login callback of the screens. */
final class MpayTestServer {
    /** The reply to a request (its body read), or null when it sent its own. */
    interface Replies {
        String reply(HttpExchange exchange, String body) throws IOException;
    }

    final HttpServer server;

    MpayTestServer(Replies replies) throws IOException {
        // Port 0 lets the system pick a free port, and host() reads the real one. A backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole body is read as UTF-8 before the reply is chosen, so Replies sees it.
            String reply = replies.reply(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Null means the handler already sent its own response, so nothing more is written.
            if (reply != null) {
                send(exchange, reply.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    static void send(HttpExchange exchange, byte[] out) throws IOException {
        // Status 200 with the exact body length. Closing the body stream through
        // try-with-resources ends the exchange.
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** SdkContext for game g1 on the activity, talking to this server. */
    void initSdk(Activity activity) {
        SdkContext.getInstance().init(activity, "udid-1", new GameConfig("g1", "app_store", "https://sdk-global.example", GameLanguage.EN, false));
        // Set after init, so requests go to this local server rather than the host in GameConfig.
        SdkContext.getInstance().setServerHost(host());
    }

    /** The game's launch of an mpay screen from the caller (LoginLauncher), as the screen it starts. */
    static ActivityController<MpayActivity> launch(Activity caller, int launchType, TransmissionData.LoginData data) {
        LoginLauncher.launch(caller, launchType, data);
        // The Intent LoginLauncher started on the caller builds the screen. setup() runs it
        // through create, start and resume.
        return Robolectric.buildActivity(MpayActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper while the server answers, until done (at most ~5 s); whether it is done. */
    /** The first view of a type in a view's tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Depth-first in child order. A view that is not a ViewGroup has no children, so the loop
        // does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper without moving its clock. Up to 250 rounds of 20 ms sleep gives about 5
     * s of real time. Returns done's final value.
     */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        return idleUntil(null, done);
    }

    /** As idleUntil(done), the looper's clock moved on by tick each round. */
    static boolean idleUntil(Duration tick, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            // The sleep gives the server thread time to answer. Each idle then runs what it
            // posted.
            Thread.sleep(20);
            if (tick == null) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // idleFor also fires delayed tasks due within tick.
                shadowOf(Looper.getMainLooper()).idleFor(tick);
            }
        }
        return done.getAsBoolean();
    }

    /** The caller's login callback: each login and each failure's code is added to its list. */
    static LoginCallback2 recording(List<LoginInfo> logins, List<Integer> failures) {
        // Scan results go into a list nobody reads.
        return recording(logins, failures, new ArrayList<>());
    }

    /** As recording(logins, failures), each scan result ("code message") added to scans. */
    static LoginCallback2 recording(List<LoginInfo> logins, List<Integer> failures, List<String> scans) {
        return new LoginCallback2() {
            @Override
            public void onScanFinish(int code, String msg) {
                scans.add(code + " " + msg);
            }

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                logins.add(loginInfo);
            }

            @Override
            public void onFailure(int code, String message, int flag) {
                failures.add(code);
            }
        };
    }

    /** The screens drop a click within 500 ms of the last one; the last one of an earlier test (its own clock) is forgotten. */
    static void forgetLastClick() throws Exception {
        Field last = OnUnShiveringClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // A static field, hence null. Half of Long.MIN_VALUE keeps any current time minus it a
        // positive long, far past 500 ms, where Long.MIN_VALUE itself would overflow.
        last.setLong(null, Long.MIN_VALUE / 2);
    }
}
