/*
 * Defines the checked exception raised when a cache entry cannot be updated, built through the
 * same gated constructor chain as the serialization exception. Each public constructor first logs
 * via startTracing, then delegates to a private overload where isSdkEnabled logs again and reports
 * whether the gate is open, and finally calls stopMeasure. The message is kept only while the gate
 * is open, and for the two-argument form so is the cause; otherwise a fixed disabled text is used.
 */
package cz.msebera.android.httpclient.client.cache;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Thrown when a {@link HttpCacheEntry} cannot be updated.
 */
public class HttpCacheUpdateException extends Exception {

    private static final long serialVersionUID = 823573584868632876L;

    private HttpCacheUpdateException(String message, StartTimeStats tracer) {
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;)V") ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    /**
     * The boolean is computed inside the this(...) argument, so logging and the gate check happen
     * before the three-argument constructor fixes the message.
     */
    private HttpCacheUpdateException(final String message, final Throwable cause, StartTimeStats tracer) {
        this(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"), message, cause);
    }

    // The cause is only attached while the SDK is enabled
    private HttpCacheUpdateException(final boolean sdkEnabled, final String message, final Throwable cause) {
        super(sdkEnabled ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        if (sdkEnabled) {
            initCause(cause);
        }
    }

    public HttpCacheUpdateException(String message) {
        this(message, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;)V");
    }

    public HttpCacheUpdateException(final String message, final Throwable cause) {
        // Each construction writes two debug log lines, one from startTracing and one from
        // isSdkEnabled, before stopMeasure closes the timing.
        this(message, cause, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/client/cache/HttpCacheUpdateException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    /** Logs the execution and returns the tracer. */
    private static StartTimeStats startTracing(String executionLog) {
        Logger.d(executionLog);
        return StartTimeStats.getInstance();
    }

    /** Logs the execution and starts measuring if the SDK is enabled. */
    private static boolean isSdkEnabled(String executionLog, String measureKey) {
        Logger.d(executionLog);
        // A false result here makes every gated constructor in this class substitute the disabled
        // text.
        return DexBridge.startMeasureIfSDKEnabled(measureKey);
    }
}
