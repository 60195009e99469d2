// Stand-in for SafeDK's network wrapper (an SDK-monitoring service, not rebuilt): it passes each
// call to the wrapped connection.
package com.safedk.android.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * Every exception from the wrapped connection reaches the caller unchanged, and a null connection
 * fails only when one of these methods is first called.
 */
public class ConnectionWrapper {
    private final HttpURLConnection connection;

    public ConnectionWrapper(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }
}
