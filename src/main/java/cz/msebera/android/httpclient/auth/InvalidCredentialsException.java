/*
 * Defines the exception for invalid authorization credentials, a subtype of
 * AuthenticationException with the same three constructor forms. Public constructors delegate to
 * private ones that choose the detail message during the super call from DexBridge's enabled
 * check, then log and call stopMeasure with the matching key. Construction runs through three
 * levels, this class, AuthenticationException and ProtocolException, and each level repeats its
 * own check, log and stopMeasure.
 */
package cz.msebera.android.httpclient.auth;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * Thrown if authorization credentials are invalid.
 *
 */
@Immutable
public class InvalidCredentialsException extends AuthenticationException {

    /**
     * Fixed per class and distinct from the parents' values; changing it breaks reading instances
     * serialized earlier.
     */
    private static final long serialVersionUID = -4834003835215460648L;

    
    private InvalidCredentialsException(StartTimeStats startTimeStats) {
        // With the check true, new InvalidCredentialsException() passes null to
        // AuthenticationException(String), which passes null on to ProtocolException. With the
        // check false, the disabled notice is passed instead, and any later level whose check also
        // returns false substitutes the same notice text.
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>()V")) ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>()V");
    }
    
    private InvalidCredentialsException(String str, StartTimeStats startTimeStats) {
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;)V");
    }

    
    private InvalidCredentialsException(String str, Throwable cause, StartTimeStats startTimeStats) {
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled", cause);
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    /**
     * Default constructor.
     */
    public InvalidCredentialsException() {
        // Delegation must come first because this(...) has to be the first statement; the
        // stopMeasure key below drops the package prefix used in the start call.
        this(StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>()V");
    }

    /**
     * Creates a new InvalidCredentialsException with a specified detail
     * message.
     *
     * @param message the exception detail message
     */
    public InvalidCredentialsException(final String message) {
        this(message, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;)V");
    }

    /**
     * Creates a new InvalidCredentialsException with a specified detail
     * message and cause.
     *
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or {@code null}
     * if the cause is unavailable, unknown, or not a <tt>Throwable</tt>
     */
    public InvalidCredentialsException(final String message, final Throwable cause) {
        // The cause is forwarded unchanged to AuthenticationException's two-argument constructor
        // whatever the enabled check decides; only the message can be swapped.
        this(message, cause, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/InvalidCredentialsException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }
    
}
