/*
 * Defines the exception signalling a malformed authentication challenge, a direct
 * ProtocolException rather than an AuthenticationException, with constructors for no message, a
 * message, and a message with a cause. Every public constructor goes through a private one whose
 * super argument depends on DexBridge.startMeasureIfSDKEnabled. It then logs the same execution
 * line again and calls stopMeasure with the matching key. A handler catching
 * AuthenticationException does not catch this type, while catching ProtocolException covers both.
 */
package cz.msebera.android.httpclient.auth;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * Signals malformed authentication challenge.
 *
 */
@Immutable
public class MalformedChallengeException extends ProtocolException {

    private static final long serialVersionUID = 814586927989932284L;

    
    private MalformedChallengeException(StartTimeStats startTimeStats) {
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>()V")) ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>()V");
    }
    
    private MalformedChallengeException(String str, StartTimeStats startTimeStats) {
        // Example: new MalformedChallengeException("bad realm") passes "bad realm" when the check
        // is true and the disabled notice when it is false, before ProtocolException applies its
        // own check.
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;)V");
    }

    
    private MalformedChallengeException(String str, Throwable cause, StartTimeStats startTimeStats) {
        // The check keys differ only in the descriptor after the class name, so each constructor
        // form is reported under its own key.
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled", cause);
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    /**
     * Default constructor.
     */
    public MalformedChallengeException() {
        this(StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>()V");
    }

    /**
     * Creates a new MalformedChallengeException with a specified detail
     * message.
     *
     * @param message the exception detail message
     */
    public MalformedChallengeException(final String message) {
        // The StartTimeStats instance fetched here only selects the private overload; the
        // stopMeasure call below fetches the instance again.
        this(message, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;)V");
    }

    /**
     * Creates a new MalformedChallengeException with a specified detail
     * message and cause.
     *
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or {@code null}
     * if the cause is unavailable, unknown, or not a <tt>Throwable</tt>
     */
    public MalformedChallengeException(final String message, final Throwable cause) {
        // Because this(...) must come first, logging and stopMeasure run only after the whole
        // super chain, including ProtocolException's own check, has finished.
        this(message, cause, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/auth/MalformedChallengeException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }
    
}
