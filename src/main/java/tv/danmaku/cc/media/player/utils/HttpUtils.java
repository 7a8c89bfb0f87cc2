/*
 * Sends fire-and-forget GET and POST requests on one lazily created daemon worker thread. Each
 * request is tried up to MAX_RETRY_COUNT times until a status of 200 comes back, and the last
 * status goes to an optional HttpCallback on that worker thread. A status of 0 means no attempt
 * got a response at all. shutdown stops the worker and clears the field, so the next request
 * creates a fresh executor.
 */
package tv.danmaku.cc.media.player.utils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.cc.media.player.IjkMediaPlayer;
import tv.danmaku.cc.media.player.log.CCLog;

public class HttpUtils {

    /**
     * In milliseconds, used for both the connect and read timeouts, so one attempt can wait about
     * 10 s to connect and 10 s per read.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    /**
     * Counts total attempts, not retries after the first: the loops run with i = 1, 2 and 3.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * volatile lets double-checked locking in getHttpExecutor publish a fully built executor to
     * other threads.
     */
    private static volatile ExecutorService httpExecutor;


    private static ExecutorService getHttpExecutor() {
        if (httpExecutor == null) {
            synchronized (HttpUtils.class) {
                if (httpExecutor == null) {
                    // A single thread runs requests one at a time in the order they are submitted;
                    // as a daemon it does not keep the JVM alive.
                    httpExecutor = Executors.newSingleThreadExecutor(r -> {
                        Thread t = new Thread(r, "HttpUtils-BackgroundThread");
                        t.setDaemon(true);
                        return t;
                    });
                }
            }
        }
        return httpExecutor;
    }


    /**
     * Returns at once; the callback, if any, runs on the worker thread with 200 or the last
     * failing status.
     */
    public static void Get(final String urlStr, final HttpCallback callback) {
        getHttpExecutor().execute(() -> {
            int responseCode = performHttpGetWithRetry(urlStr);
            if (callback != null) {
                callback.onResult(responseCode);
            }
        });
    }


    public static void Post(final String urlStr, final String jsonData, final HttpCallback callback) {
        getHttpExecutor().execute(() -> {
            int responseCode = performHttpPostWithRetry(urlStr, jsonData);
            if (callback != null) {
                callback.onResult(responseCode);
            }
        });
    }


    public static void Get(final String urlStr) {
        Get(urlStr, null);
    }


    public static void Post(final String urlStr, final String jsonData) {
        Post(urlStr, jsonData, null);
    }


    /**
     * responseCode stays 0 when any throwable occurs before a status arrives, such as a malformed
     * URL, timeout or refused connection.
     */
    private static int performHttpGet(String urlStr) {
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-agent", "ADPlayer-" + IjkMediaPlayer.SDK_VERSION);

            connection.connect();
            responseCode = connection.getResponseCode();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Any status other than 200, including other 2xx codes, is logged here and treated as a
        // failure by the retry loop.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            CCLog.i("IJKMEDIA", String.format("HttpUtil [Error] %s %d", urlStr, responseCode));
        }

        return responseCode;
    }


    private static int performHttpPost(String urlStr, String jsonData) {
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream is called, or the body cannot be
            // written.
            connection.setDoOutput(true);
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-agent", "ADPlayer-" + IjkMediaPlayer.SDK_VERSION);

            OutputStream outputStream = connection.getOutputStream();
            // The body is written as UTF-8 with the JSON content type set above.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(jsonData);
            writer.flush();
            writer.close();
            outputStream.close();

            // The body is fully written and closed before this call, which sends the request and
            // waits for the status.
            responseCode = connection.getResponseCode();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (responseCode != HttpURLConnection.HTTP_OK) {
            CCLog.i("IJKMEDIA", String.format("HttpUtil [Error] %s %d", urlStr, responseCode));
        }

        return responseCode;
    }


    private static int performHttpGetWithRetry(String urlStr) {
        int responseCode = 0;
        // Attempts run back to back with no delay. Statuses 500, 500, 200 return 200 on the third
        // try; statuses 500, 503, 0 log an error and return 0.
        for (int i = 1; i <= MAX_RETRY_COUNT; i++) {
            responseCode = performHttpGet(urlStr);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return responseCode;
            }
        }

        CCLog.e("IJKMEDIA", String.format("HttpUtils GET failed after %d attempts, final status: %d, url: %s",
                MAX_RETRY_COUNT, responseCode, urlStr));

        return responseCode;
    }


    private static int performHttpPostWithRetry(String urlStr, String jsonData) {
        int responseCode = 0;
        for (int i = 1; i <= MAX_RETRY_COUNT; i++) {
            // Each attempt opens a new connection and sends the same body again.
            responseCode = performHttpPost(urlStr, jsonData);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return responseCode;
            }
        }

        CCLog.e("IJKMEDIA", String.format("HttpUtils POST failed after %d attempts, final status: %d, url: %s",
                MAX_RETRY_COUNT, responseCode, urlStr));

        return responseCode;
    }


    public static void shutdown() {
        synchronized (HttpUtils.class) {
            // shutdown lets queued requests finish but rejects new ones on this executor; nulling
            // the field makes the next Get or Post build a new one.
            if (httpExecutor != null && !httpExecutor.isShutdown()) {
                httpExecutor.shutdown();
                httpExecutor = null;
            }
        }
    }


    /**
     * Receives the final status of a request, called on the worker thread.
     */
    public interface HttpCallback {

        void onResult(int responseCode);
    }
}
