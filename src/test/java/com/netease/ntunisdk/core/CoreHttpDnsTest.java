package com.netease.ntunisdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.HttpDnsKeyData;
import com.netease.ntunisdk.core.httpdns.dns.HttpDnsMap;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CoreHttpDnsTest {
    /**
     * The lookup also returns "::1". Results and saved entries hold only these two IPv4 addresses
     * (3 sent, 2 kept).
     */
    private static final Set<String> IPS = new HashSet<>(Arrays.asList("10.0.0.1", "10.0.0.2"));
    /**
     * Non-null once the servers have started. They are shared by both tests and never stopped.
     */
    private static HttpServer anycast;
    /**
     * Filled by the lookup handler, so the test can check the project header the client sent.
     */
    private static final HashMap<String, String> lookupHeaders = new HashMap<>();

    /**
     * The length is given in bytes, not characters, before the body is written. For example, "é"
     * is 1 character but 2 UTF-8 bytes.
     */
    private static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    // the anycast list (plain http, given through HttpDnsKeyData) names a local https lookup server
    private static synchronized void startDnsServers() throws Exception {
        // Synchronized together with the null check, so the servers and the process-wide SSL
        // defaults are set up once however many tests call this.
        if (anycast != null) {
            return;
        }
        File ks = File.createTempFile("dns", ".p12");
        // createTempFile leaves an empty file, and keytool refuses an existing empty keystore.
        // Deleting it lets keytool create the file itself.
        ks.delete();
        // A self-signed RSA key for CN=localhost, valid for 2 days, in PKCS12.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t", "-keyalg", "RSA",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret", "-dname", "CN=localhost", "-validity", "2")
                .redirectErrorStream(true).start();
        // Output is drained before waitFor so that a full pipe cannot block keytool. Exit code 0
        // is required.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the trust store, so the client trusts exactly this self-signed
        // certificate.
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // These defaults are process-wide and apply to every later HttpsURLConnection in the test
        // JVM, including the client under test.
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        // The certificate names localhost, so ordinary hostname checks would fail. This accepts
        // only the lookup host name the client checks against.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "httpdns.nie.easebar.com".equals(host));

        // Port 0 takes a free port, and backlog 0 uses the system default.
        HttpsServer lookup = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookup.setHttpsConfigurator(new HttpsConfigurator(ctx));
        lookup.createContext("/v2", ex -> {
            lookupHeaders.put("project", ex.getRequestHeaders().getFirst("AUTH-PROJECT"));
            // The query is "domain=<name>". For example, "domain=game.example" echoes
            // "game.example". Any other parameter would stay in the string.
            String domain = ex.getRequestURI().getQuery().replace("domain=", "");
            // A ttl of 600 s keeps the entry valid for the whole test.
            reply(ex, 200, "{\"domain\":\"" + domain + "\",\"ttl\":600,\"addrs\":[\"10.0.0.1\",\"10.0.0.2\",\"::1\"]}");
        });
        lookup.start();
        String list = "{\"oversea\":[\"127.0.0.1:" + lookup.getAddress().getPort() + "\"]}";
        anycast = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // NO_WRAP keeps the Base64 body on one line.
        anycast.createContext("/hdserver", ex -> reply(ex, 200, Base64.encodeToString(list.getBytes(), Base64.NO_WRAP)));
        anycast.start();
        // Constructed last, once both ports are known. The instance is not kept here and is
        // created only for its effect.
        new HttpDnsKeyData("http://127.0.0.1:" + anycast.getAddress().getPort() + "/hdserver", "proj", "token");
    }

    @Test
    public void fetchUrlSendsHeadersQueryAndBody() throws Exception {
        // A separate plain server for this test, stopped in the finally block even when an
        // assertion fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", ex.getRequestMethod()).put("query", ex.getRequestURI().getQuery())
                        .put("h", ex.getRequestHeaders().getFirst("X-Test"))
                        .put("body", new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ex.getResponseHeaders().add("X-Reply", "yes");
            reply(ex, 201, echo.toString());
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HashMap<String, String> headers = new HashMap<>();
            // A header value containing a space must arrive unchanged.
            headers.put("X-Test", "a b");
            ArrayList<KeyValuePair> params = new ArrayList<>();
            // The value "1&2" is appended as given after the URL's own query, giving "v=0&q=1&2".
            params.add(new KeyValuePair("q", "1&2"));
            UrlResponse resp = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.POST, base + "/echo?v=0", headers, params, new JSONObject().put("k", "v")));
            // A 201 reply counts as OK.
            assertTrue(UrlResponse.isCodeOK(resp.code));
            assertTrue(resp.headers.containsValue("yes"));
            JSONObject echo = new JSONObject(new String(resp.content, "UTF-8"));
            assertEquals("POST", echo.getString("method"));
            assertEquals("v=0&q=1&2", echo.getString("query"));
            assertEquals("a b", echo.getString("h"));
            assertEquals("{\"k\":\"v\"}", echo.getString("body"));

            // With the server stopped, the connection fails and surfaces as a UrlException with
            // code 2.
            server.stop(0);
            try {
                FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, base + "/echo", null, null, (JSONObject) null));
                fail();
            } catch (UrlException e) {
                assertEquals(2, e.getCode());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpDnsResolvesCachesAndSwitchesIp() throws Exception {
        startDnsServers();
        Context ctx = RuntimeEnvironment.getApplication();
        String url = "https://game.example/api?x=1";
        HttpDnsAgent.initHttpDns(ctx, "appid");
        // Before any switch there is no result, and the host itself is used.
        assertNull(HttpDnsAgent.resolveDnsResult(url));

        assertTrue(HttpDnsAgent.switchDnsMode(ctx, url)); // fetch from the local lookup, use its IPs
        assertEquals("proj", lookupHeaders.get("project"));
        ResolveDnsResult first = HttpDnsAgent.resolveDnsResult(url);
        assertTrue(IPS.contains(first.ip));
        // Only the host is replaced by the IP. The scheme, path and query are kept.
        assertEquals("https://" + first.ip + "/api?x=1", first.url);
        assertEquals("game.example", first.host);

        // Loaded back from the context's storage, which shows the lookup was saved and not only
        // held in memory.
        HttpDnsEntry saved = HttpDnsMap.load(ctx).records.get("game.example");
        assertEquals(IPS, new HashSet<>(saved.ipAddresses));
        assertTrue(saved.syncSuccess && saved.isEntryValid());

        // Two IPs take three switches to run out: the first IP, then the second, then the host
        // itself.
        assertTrue(HttpDnsAgent.switchDnsMode(ctx, url)); // the first IP failed: next one
        ResolveDnsResult second = HttpDnsAgent.resolveDnsResult(url);
        assertTrue(IPS.contains(second.ip));
        assertFalse(first.ip.equals(second.ip));

        assertTrue(HttpDnsAgent.switchDnsMode(ctx, url)); // no IP left: back to the host itself
        assertNull(HttpDnsAgent.resolveDnsResult(url));
    }

    @Test
    public void mpayHttpDnsInAndOutOfHttpDnsMode() throws Exception {
        startDnsServers();
        Context ctx = RuntimeEnvironment.getApplication();
        com.netease.mpay.httpdns.HttpDns dns = com.netease.mpay.httpdns.HttpDns.getInstance();
        // A null context with -1 leaves the instance not running, and switching is refused.
        dns.init(null, "gid", -1, false); // TextCache without a publish area
        assertFalse(dns.running);
        assertFalse(dns.switchHttpDnsMode("login.example"));

        // Running, but not in HttpDns mode until a switch. So resolve gives null.
        dns.init(ctx, "gid", 1, false);
        assertTrue(dns.running);
        assertFalse(dns.isHttpDnsMode());
        assertNull(dns.resolve("https://login.example/x"));

        assertTrue(dns.switchHttpDnsMode("login.example")); // RequestExecutor after a failed request
        assertTrue(dns.isHttpDnsMode());
        com.netease.mpay.httpdns.ResolveDnsResult r = dns.resolve("https://login.example/x");
        assertNotNull(r);
        assertEquals("https://" + r.ip + "/x", r.url);
        // The cache is keyed by host name, without the path.
        assertEquals("login.example", dns.lookupCache("login.example").host);
    }
}
