/*
 * Sends commands to the camera over HTTP and passes each reply body to the handler. Calls return
 * at once, and a single worker thread runs the requests in the order they were queued. A failed
 * request or a reply other than 200 is only logged, so the handler is called only for replies with
 * status 200.
 */
package com.valvatec.guidehttp.IExternal;

import android.util.Log;

import com.google.gson.Gson;
import com.valvatec.guidehttp.client.HandleServerResultI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the camera (port 23021). Requests go out one at a time on a background thread:
 * httpGet sends "GET /command?value=N", httpPost sends "POST /command" with the object as a JSON
 * body. Each reply body is handed to the result handler on that thread.
 */
public class GuideHttpClient {

    private static final String TAG = "GuideHttpClient";
    private static final int TIMEOUT_MS = 3000;

    private final String baseUrl;
    private final HandleServerResultI handler;
    /**
     * A daemon worker does not keep the process alive. With only one thread, a slow request delays
     * every later one by up to its timeouts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });

    public GuideHttpClient(String host, int port, HandleServerResultI handler) {
        this.baseUrl = "http://" + host + ":" + port + "/";
        this.handler = handler;
    }

    public void httpGet(final String command, final int value) {
        executor.execute(() -> request("GET", command + "?value=" + value, null));
    }

    public void httpPost(final String command, Object body) {
        // The object is turned into JSON on the caller's thread, so the request carries it as it
        // was at call time.
        final String json = new Gson().toJson(body);
        executor.execute(() -> request("POST", command, json));
    }

    private void request(String method, String path, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode sends a Content-Length header equal to the byte count.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, method + " " + path + " -> HTTP " + conn.getResponseCode());
                return;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            // trim drops surrounding whitespace, such as a trailing newline, before the handler
            // gets the text.
            handler.toNetWork(reply.toString("UTF-8").trim());
        } catch (Exception e) {
            Log.e(TAG, method + " " + path + " failed: " + e);
        } finally {
            if (conn != null) {
                // This runs on every path, including exceptions and replies other than 200.
                conn.disconnect();
            }
        }
    }
}
