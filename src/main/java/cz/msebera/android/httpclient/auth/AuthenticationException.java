/*
 * Defines the exception thrown on authentication failure as a ProtocolException, with constructors
 * for no message, a message, and a message with a cause. Each public constructor delegates to a
 * private one taking a StartTimeStats instance, which picks the message during the super call. The
 * public constructor then logs and calls stopMeasure under the same signature key. Because the
 * super call reaches ProtocolException's public constructors, the parent repeats the same enabled
 * check with its own key, so the message can be replaced at either level.
 */
package cz.msebera.android.httpclient.auth;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * Thrown on authentication failure.
 *
 */
@Immutable
public class AuthenticationException extends ProtocolException {

    private static final long serialVersionUID = -6794031905674764776L;

    
    /**
     * The StartTimeStats argument serves only to give this constructor a signature distinct from
     * the public no-argument one, so the public one can delegate here.
     */
    private AuthenticationException(StartTimeStats startTimeStats) {
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>()V")) ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>()V");
    }
    
    private AuthenticationException(String str, StartTimeStats startTimeStats) {
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;)V");
    }

    
    private AuthenticationException(String str, Throwable cause, StartTimeStats startTimeStats) {
        // The cause is passed through unchanged in both branches and only the message depends on
        // the check, so with the SDK disabled new AuthenticationException("x", e) still passes e
        // but carries the disabled notice instead of "x".
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled", cause);
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }
    
    /**
     * Default constructor.
     */
    public AuthenticationException() {
        this(StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>()V");
        // stopMeasure gets the same signature key, minus the package prefix, that the private
        // constructor passed to startMeasureIfSDKEnabled; the execution line is logged twice per
        // construction, once here and once in the private constructor.
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>()V");
    }

    /**
     * Creates a new AuthenticationException with a specified detail message.
     *
     * @param message the exception detail message
     */
    public AuthenticationException(final String message) {
        this(message, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;)V");
    }

    /**
     * Creates a new AuthenticationException with a specified detail message
     * and cause.
     *
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or {@code null}
     * if the cause is unavailable, unknown, or not a <tt>Throwable</tt>
     */
    public AuthenticationException(final String message, final Throwable cause) {
        this(message, cause, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/AuthenticationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }
    
}
