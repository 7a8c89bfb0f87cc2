package com.netease.ntunisdk.external.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.ntuserprotocol.R;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.onmyoji.Client;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The user protocol as mpay opens it: ProtocolManager fetches the file named by COMPACT_URL and pages it in ProtocolDialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtocolManagerTest {
    private HttpServer server;
    private Client client;

    @Before
    public void start() throws Exception {
        // 120 clauses make the text run over several pages. The test relies on the first page not
        // being "1/1".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            text.append("Clause ").append(i).append(": the player agrees to play fair and keep the rules. ");
        }
        // The base text links to the same url as item L1, so that item is the license the link
        // opens.
        final String file = "{\"type\":3,\"global\":{\"title\":\"Agreement\",\"accept\":\"Yes\"},"
                + "\"base\":{\"text\":\"" + text + " See <a href='http://p/license'>license</a>.\"},"
                + "\"items\":[{\"code\":\"L1\",\"sort\":\"license\",\"url\":\"http://p/license\",\"text\":\"" + text + "\"}]}";
        // Port 0 takes any free port. The real port is read back for COMPACT_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/protocol", ex -> {
            byte[] b = file.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        client = Robolectric.buildActivity(Client.class).create().start().resume().get();
        SdkMgr.getInst().setPropStr("COMPACT_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/protocol");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls up to 250 times, each a 20 ms main-looper idle and a 20 ms real sleep, about 10 s in
     * all. Sleeping lets the server and other real threads run, and idling runs what they post to
     * the main thread.
     */
    private static Dialog awaitDialog(Dialog previous) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog d = ShadowDialog.getLatestDialog();
            // Skipping previous keeps a dialog that replaces another from being taken for the old
            // one.
            if (d != null && d != previous && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no protocol dialog");
    }

    private static String page(Dialog d) {
        return ((TextView) d.findViewById(R.id.uni_p_page_tv)).getText().toString();
    }

    @Test
    public void protocolPagesThroughAndAcceptReportsToUniSdk() throws Exception {
        ProtocolManager.getInstance().showProtocol(client);
        Dialog d = awaitDialog(null);
        assertEquals("Yes", ((TextView) d.findViewById(R.id.uni_p_accept_btn)).getText().toString());
        String first = page(d);
        // "1/1" would mean the text fits one page, leaving nothing to page through.
        assertTrue(first, first.startsWith("1/") && !first.equals("1/1"));
        d.findViewById(R.id.uni_p_right_btn).performClick();
        assertTrue(page(d).startsWith("2/"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.uni_p_left_btn).getVisibility());
        d.findViewById(R.id.uni_p_left_btn).performClick();
        // Going left must show exactly the first page again.
        assertEquals(first, page(d));

        d.findViewById(R.id.uni_p_accept_btn).performClick();
        assertFalse(d.isShowing());
        // Acceptance is checked through the log line ending "protocolFinish: 1".
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("protocolFinish: 1")));
    }

    @Test
    public void subProtocolByCodeConfirmsBackToTheBaseProtocol() throws Exception {
        // Passing code L1 opens that item's sub-protocol directly.
        ProtocolManager.getInstance().showProtocol(client, "", "L1");
        Dialog sub = awaitDialog(null);
        assertTrue(page(sub).startsWith("1/"));
        // The sub-protocol hides the accept row and offers only confirm.
        assertEquals(View.GONE, sub.findViewById(R.id.uni_p_accept_ll).getVisibility());
        sub.findViewById(R.id.uni_p_confirm_btn).performClick();   // a license returns to the base protocol
        // Passing sub makes the wait skip it and return the base dialog shown after it.
        Dialog base = awaitDialog(sub);
        assertEquals(View.VISIBLE, base.findViewById(R.id.uni_p_accept_ll).getVisibility());
    }
}
