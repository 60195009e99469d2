package cz.msebera.android.httpclient.conn;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * A timeout while waiting for an available connection from the connection pool.
 */
@Immutable
public class ConnectionPoolTimeoutException extends ConnectTimeoutException {

    /**
     * Fixed serialVersionUID keeps the serialized form compatible across builds.
     */
    private static final long serialVersionUID = -7898874842020245128L;

    /**
     * Creates a ConnectionPoolTimeoutException with a <tt>null</tt> detail message.
     */
    private ConnectionPoolTimeoutException(StartTimeStats tracer) {
        // With the check enabled the message is null, as the no-arg contract says. When disabled,
        // getMessage() returns the fixed text instead.
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>()V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>()V") ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    /**
     * Creates a ConnectionPoolTimeoutException with the specified detail message.
     *
     * @param message The exception detail message
     */
    private ConnectionPoolTimeoutException(String message, StartTimeStats tracer) {
        // The caller's message survives only when the check passes; otherwise the fixed text
        // replaces it.
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>(Ljava/lang/String;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>(Ljava/lang/String;)V") ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    public ConnectionPoolTimeoutException() {
        // startTracing is evaluated first, so the execution is logged before the enabled check and
        // the superclass constructor run.
        this(startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>()V"));
        // Runs after the superclass is built, whether or not measuring was started.
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>()V");
    }

    public ConnectionPoolTimeoutException(String message) {
        this(message, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/conn/ConnectionPoolTimeoutException;-><init>(Ljava/lang/String;)V");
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
