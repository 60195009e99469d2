package cz.msebera.android.httpclient.cookie;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * This exception signals a cookie is invalid or malformed.
 */
@Immutable
public class MalformedCookieException extends ProtocolException {

    /**
     * Fixed serialVersionUID; subclasses such as CookieRestrictionViolationException declare their
     * own.
     */
    private static final long serialVersionUID = -6695462944287282185L;

    /**
     * Creates a MalformedCookieException with a <tt>null</tt> detail message.
     */
    private MalformedCookieException(StartTimeStats tracer) {
        // Enabled yields the documented null message. Disabled substitutes the fixed text.
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>()V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>()V") ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    /**
     * Creates a MalformedCookieException with the specified detail message.
     *
     * @param message The exception detail message
     */
    private MalformedCookieException(String message, StartTimeStats tracer) {
        // The message is replaced by the fixed text when the check fails.
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;)V") ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    /**
     * Creates a new MalformedCookieException with a specified message
     * string and a root cause.
     * 
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or <tt>null</tt>
     *   if the cause is unavailable, unknown, or does not exist
     */
    private MalformedCookieException(final String message, final Throwable cause, StartTimeStats tracer) {
        // The check is evaluated once, as an argument, because this(...) must be the first
        // statement. The boolean overload reuses that result for both the message and the cause.
        this(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"), message, cause);
    }

    // The cause is only attached while the SDK is enabled
    private MalformedCookieException(final boolean sdkEnabled, final String message, final Throwable cause) {
        // A null cause is passed when disabled, so the caller's cause is never attached in that
        // case.
        super(sdkEnabled ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled", sdkEnabled ? cause : null);
    }

    public MalformedCookieException() {
        // startTracing logs first. The tracer value only selects the private overload.
        this(startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>()V");
    }

    public MalformedCookieException(String message) {
        // Same order: log, then the check and superclass, then stopMeasure below.
        this(message, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;)V");
    }

    public MalformedCookieException(final String message, final Throwable cause) {
        // The cause may be null; it is passed through unchanged when enabled.
        this(message, cause, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        // Reached on both paths, after the superclass constructor completes.
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/cookie/MalformedCookieException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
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
