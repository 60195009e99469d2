package cz.msebera.android.httpclient;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Signals fatal protocol violation.
 *
 */
public class ProtocolException extends HttpException {

    /**
     * Serialization id. Changing it stops instances written with the current value from
     * deserializing.
     */
    private static final long serialVersionUID = -2143571074341228994L;

    
    /**
     * The unused StartTimeStats parameter only gives this overload a signature distinct from the
     * public no-arg constructor, so that constructor can delegate here.
     */
    private ProtocolException(StartTimeStats startTimeStats) {
        // Starts the timing measure. If the check reports the SDK disabled, the detail message
        // becomes the fixed disabled text instead of null.
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/ProtocolException;-><init>()V")) ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ProtocolException;-><init>()V");
    }
    
    private ProtocolException(String str, StartTimeStats startTimeStats) {
        // A caller's message survives only while the SDK check returns true. Otherwise the
        // disabled text replaces it, even when the message is null.
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;)V");
    }

    
    private ProtocolException(String str, Throwable cause, StartTimeStats startTimeStats) {
        // The cause is passed on in both branches; only the message is swapped.
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled", cause);
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }
    
    /**
     * Creates a new ProtocolException with a {@code null} detail message.
     */
    public ProtocolException() {
        // The delegate runs first, so the measure is already started when this body runs. The same
        // log line is written twice per construction.
        this(StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ProtocolException;-><init>()V");
        // Ends the measure under the same method signature the start call used.
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/ProtocolException;-><init>()V");
    }

    /**
     * Creates a new ProtocolException with a specified detail message.
     * @param message The exception detail message
     */
    public ProtocolException(String message) {
        this(message, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;)V");
    }

    /**
     * Creates a new ProtocolException with a specified detail message and cause.
     *
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or {@code null}
     *   if the cause is unavailable, unknown, or not a <tt>Throwable</tt>
     */
    public ProtocolException(final String message, final Throwable cause) {
        this(message, cause, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/ProtocolException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }
    
}
