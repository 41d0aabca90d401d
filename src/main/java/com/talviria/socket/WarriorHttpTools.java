/*
 * doHttpGet and doHttpPost only queue work, and request runs later on the serial HttpThread.
 * Requests therefore go out one at a time in call order, and a slow one delays the rest. request
 * sets the timeouts, the headers and an optional UTF-8 body, then picks the callback by status or
 * exception. readAll turns a reply stream into a string.
 */
package com.talviria.socket;

import com.talviria.thread.Handler;
import com.talviria.thread.HttpThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asynchronous HTTP requests. Each request is queued on HttpThread, and its callback runs there
 * too. Plain HttpURLConnection, so both http and https URLs work.
 */
public class WarriorHttpTools {
    /**
     * Used as both the connect and the read timeout, and the read timeout applies to each read
     * rather than the whole reply.
     */
    private static final int TIMEOUT_MS = 10000;

    public static void doHttpGet(final String url, final Map<String, String> headers, final WarriorHttpCallback callback) {
        HttpThread.getInstance().addHandler(new Handler() {
            @Override
            public void action() {
                request("GET", url, null, headers, callback);
            }
        });
    }

    public static void doHttpPost(final String url, final String jsonBody, final Map<String, String> headers, final WarriorHttpCallback callback) {
        HttpThread.getInstance().addHandler(new Handler() {
            @Override
            public void action() {
                request("POST", url, jsonBody, headers, callback);
            }
        });
    }

    /**
     * Only status 200 counts as success. onFailed gets the status and the error body, or the
     * status message when there is no body. An exception while connecting, reading or inside
     * onSuccess goes to onThrow.
     */
    private static void request(String method, String url, String body, Map<String, String> headers, WarriorHttpCallback callback) {
        HttpURLConnection conn = null;
        // The failure is only recorded inside the try and reported after finally has disconnected.
        // onFailed therefore runs outside the catch, and an exception it throws is not turned into
        // onThrow.
        int failedCode = 0;
        String failedMsg = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A null body, as in every GET, writes nothing. setDoOutput must come before
            // getOutputStream.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String data = readAll(conn.getInputStream());
                callback.onSuccess(data);
                // Returning here still runs finally, so the connection is closed after onSuccess
                // returns.
                return;
            }
            // getErrorStream may be null; readAll turns that into "", and the status message is
            // used instead, e.g. an empty 404 gives onFailed(404, conn.getResponseMessage()).
            String errorBody = readAll(conn.getErrorStream());
            failedCode = code;
            failedMsg = errorBody.isEmpty() ? conn.getResponseMessage() : errorBody;
        } catch (Exception e) {
            // Some exceptions have a null message, so toString at least supplies the class name.
            callback.onThrow(e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        callback.onFailed(failedCode, failedMsg);
    }

    /**
     * Reads 4 KB chunks until end of stream and decodes once at the end, so a UTF-8 character
     * split across chunks stays intact; the stream is closed even if a read throws.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
