/*
 * execute opens one HttpURLConnection, posts the body if one was given, reads the response into a
 * string and disconnects in every case. A failure is returned as a SimpleHttpResponse built from
 * the exception text, never thrown. isDataNetworkConnected is a separate static check with no
 * effect on execute.
 */
package com.meldelix.sdk.mobileads.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking HTTP request: a GET, or a POST of a JSON body when one is given. Run it off the main
 * thread.
 */
public class SimpleHttpRequest {
    /**
     * Applied to both the connect and the read timeout, so a request can take up to about twice
     * this long.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private final String mUrl;
    private final String mJsonBody;
    private int mTimeoutMs = DEFAULT_TIMEOUT_MS;

    public SimpleHttpRequest(String url, String jsonBody) {
        mUrl = url;
        mJsonBody = jsonBody;
    }

    /**
     * @param timeoutMs Connect and read timeout; 0 or less keeps the default.
     */
    public void setTimeout(int timeoutMs) {
        if (timeoutMs > 0) {
            mTimeoutMs = timeoutMs;
        }
    }

    public SimpleHttpResponse execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(mTimeoutMs);
            connection.setReadTimeout(mTimeoutMs);
            // A null body leaves the connection's default method, GET. An empty string still sends
            // a POST of zero bytes.
            if (mJsonBody != null) {
                byte[] body = mJsonBody.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is counted in UTF-8 bytes, not characters: "é" counts as 2.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // A status of 400 or above reads the error stream, which may be null. The response
            // then has a status and no body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new SimpleHttpResponse(status, in == null ? null : readAll(in));
        } catch (IOException | RuntimeException e) {
            return new SimpleHttpResponse(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * True when the device has a connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isDataNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }
}
