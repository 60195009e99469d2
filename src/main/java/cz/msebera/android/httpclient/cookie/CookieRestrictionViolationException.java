/*
 * Defines the cookie-specification violation as a subtype of MalformedCookieException, so handlers
 * catching the broader malformed-cookie type also catch it. Both public constructors log via
 * startTracing, delegate to a private overload that runs isSdkEnabled inside the super(...)
 * argument, and then call stopMeasure. With the gate open, the no-argument form leaves the message
 * null; with it closed, both forms carry the fixed disabled text.
 */
package cz.msebera.android.httpclient.cookie;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * This exception signals that a cookie violates a restriction imposed by the cookie specification.
 */
@Immutable
public class CookieRestrictionViolationException extends MalformedCookieException {

    private static final long serialVersionUID = 7371235577078589013L;

    /**
     * Creates a CookieRestrictionViolationException with a <tt>null</tt> detail message.
     */
    private CookieRestrictionViolationException(StartTimeStats tracer) {
        // The open gate yields null and the closed gate yields text, the reverse of the
        // message-taking overload. Because the ternary is typed String, super(String) is chosen
        // rather than super().
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>()V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>()V") ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    private CookieRestrictionViolationException(String message, StartTimeStats tracer) {
        // super(String) resolves to MalformedCookieException's public one-argument constructor, so
        // the superclass runs its own logging, gate check and stopMeasure too, and can substitute
        // the disabled text a second time.
        super(isSdkEnabled("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>(Ljava/lang/String;)V",
                "cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>(Ljava/lang/String;)V") ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
    }

    public CookieRestrictionViolationException() {
        this(startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>()V");
    }

    public CookieRestrictionViolationException(String message) {
        this(message, startTracing("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/cookie/CookieRestrictionViolationException;-><init>(Ljava/lang/String;)V");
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
