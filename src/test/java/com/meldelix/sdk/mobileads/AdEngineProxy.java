/*
 * Runs an HTTP server on a loopback port chosen by the system. It forwards each /adengine/
 * request, by method name, to a target base URL. If answers are queued for that method, it replies
 * with the oldest one instead and does not forward. Counts and queues are shared between the test
 * thread and the server's pool threads under this object's lock. start must be called before the
 * URL is used, and stop at the end.
 */
package com.meldelix.sdk.mobileads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A loopback proxy in front of the ad-engine stand-in that counts the calls per method and can
 * answer the next calls of a method itself (an outage, a refused request, a transient error).
 */
final class AdEngineProxy {
    private final String mTarget;
    /**
     * For each method, a first-in first-out queue of status and body pairs.
     */
    private final Map<String, Deque<Object[]>> mCanned = new HashMap<>();
    /**
     * Counts every call, whether forwarded or answered from the queue.
     */
    private final Map<String, Integer> mCounts = new HashMap<>();
    private HttpServer mServer;

    AdEngineProxy(String targetBaseUrl) {
        mTarget = targetBaseUrl;
    }

    String start() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool serves requests at the same time, so a slow forwarded call does not hold
        // up others.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/adengine/", this::handle);
        mServer.start();
        // The URL ends with the context path, so a client appends method names directly.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/adengine/";
    }

    void stop() {
        mServer.stop(0);
    }

    synchronized void answerNext(String method, int status, String body) {
        mCanned.computeIfAbsent(method, k -> new ArrayDeque<>()).add(new Object[]{status, body});
    }

    synchronized int count(String method) {
        Integer count = mCounts.get(method);
        return count == null ? 0 : count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The method is the path after /adengine/; for example, /adengine/start gives start.
        String method = exchange.getRequestURI().getPath().substring("/adengine/".length());
        // The body is read before choosing a path, so the exchange is drained either way.
        byte[] request = read(exchange.getRequestBody());
        Object[] canned;
        // Counting and polling happen under one lock, so two concurrent calls cannot take the same
        // canned answer.
        synchronized (this) {
            mCounts.merge(method, 1, Integer::sum);
            Deque<Object[]> queue = mCanned.get(method);
            canned = queue == null ? null : queue.poll();
        }
        int status;
        byte[] body;
        if (canned != null) {
            status = (Integer) canned[0];
            body = ((String) canned[1]).getBytes("UTF-8");
        } else {
            // The target URL is the base plus the method, and the request method and body are
            // copied onto it.
            HttpURLConnection connection = (HttpURLConnection) new URL(mTarget + method).openConnection();
            connection.setRequestMethod(exchange.getRequestMethod());
            if (request.length > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(request);
            }
            status = connection.getResponseCode();
            // For 400 and above, getInputStream throws, so the error stream is read instead. That
            // stream can be null, which gives an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? new byte[0] : read(in);
        }
        // -1 declares no body, whereas 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at end of stream; a return of 0 also ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
