/*
 * Defines the IOException raised when a cache entry cannot be serialized or deserialized, with
 * each constructor wrapped in logging and timing hooks. A public constructor logs through
 * startTracing, delegates to a private overload whose super or this argument asks isSdkEnabled
 * whether the SDK gate is open, and calls stopMeasure once the object is built. When the gate is
 * closed, the caller's message is replaced by a fixed disabled text and a supplied cause is
 * dropped, so getMessage and getCause need not match what was passed.
 */
package cz.msebera.android.httpclient.client.cache;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

/**
 * Thrown when a {@link HttpCacheEntry} cannot be serialized/deserialized.
 */
public class HttpCacheEntrySerializationException extends IOException {

    private static final long serialVersionUID = 9219188365878433519L;

    /**
     * Reached only from the one-argument public constructor. The StartTimeStats parameter gives it
     * a signature distinct from that constructor, so the logging call can run inside the
     * delegation argument, because Java allows nothing before this(...).
     */
    private HttpCacheEntrySerializationException(String message, StartTimeStats tracer) {
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;)V") ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    private HttpCacheEntrySerializationException(final String message, final Throwable cause, StartTimeStats tracer) {
        this(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"), message, cause);
    }

    // The cause is only attached while the SDK is enabled
    private HttpCacheEntrySerializationException(final boolean sdkEnabled, final String message, final Throwable cause) {
        super(sdkEnabled ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        // initCause runs only here, after super(String) left the cause unset, so a closed gate
        // leaves getCause returning null; calling initCause a second time on the same instance
        // would throw IllegalStateException.
        if (sdkEnabled) {
            initCause(cause);
        }
    }

    public HttpCacheEntrySerializationException(String message) {
        this(message, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;)V"));
        // stopMeasure is called on every path, after the delegated constructors finish, whether or
        // not the gate was open.
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;)V");
    }

    public HttpCacheEntrySerializationException(final String message, final Throwable cause) {
        this(message, cause, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/client/cache/HttpCacheEntrySerializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    /** Logs the execution and returns the tracer. */
    private static StartTimeStats startTracing(String executionLog) {
        Logger.d(executionLog);
        return StartTimeStats.getInstance();
    }

    /** Logs the execution and starts measuring if the SDK is enabled. */
    private static boolean isSdkEnabled(String executionLog, String measureKey) {
        Logger.d(executionLog);
        return DexBridge.startMeasureIfSDKEnabled(measureKey);
    }
}
