/*
 * Defines the unchecked IllegalStateException used when SSL setup fails, with one public
 * constructor that takes a message and a cause. It logs through startTracing and delegates to a
 * private overload whose gate check picks either the caller's message and cause or the fixed
 * disabled text with no cause. It then calls stopMeasure.
 */
package cz.msebera.android.httpclient.conn.ssl;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SSLInitializationException extends IllegalStateException {

    private static final long serialVersionUID = -8243587425648536702L;

    private SSLInitializationException(final String message, final Throwable cause, StartTimeStats tracer) {
        this(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/conn/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/conn/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"), message, cause);
    }

    // The cause is only attached while the SDK is enabled
    private SSLInitializationException(final boolean sdkEnabled, final String message, final Throwable cause) {
        // The cause goes straight to IllegalStateException's two-argument constructor rather than
        // through initCause. With a closed gate, null is passed, so getCause returns null and the
        // original failure is not chained.
        super(sdkEnabled ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled", sdkEnabled ? cause : null);
    }

    public SSLInitializationException(final String message, final Throwable cause) {
        this(message, cause, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/conn/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/conn/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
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
