/*
 * Defines the exception for an unsupported HTTP protocol version, a ProtocolException that offers
 * only a no-message form and a message form. Each public constructor hands off to a private twin.
 * Inside the super call, that twin asks DexBridge whether the SDK is enabled and passes either the
 * caller's message or a fixed disabled notice up to ProtocolException. The public constructor then
 * logs and calls stopMeasure with the same signature key, without the package prefix used at the
 * start.
 */
package cz.msebera.android.httpclient;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Signals an unsupported version of the HTTP protocol.
 *
 */
public class UnsupportedHttpVersionException extends ProtocolException {

    /**
     * Fixed so serialized instances stay readable; changing it makes previously serialized forms
     * fail to deserialize.
     */
    private static final long serialVersionUID = -1348448090193107031L;

    
    private UnsupportedHttpVersionException(StartTimeStats startTimeStats) {
        // The check sits inside the super argument because Java allows no statement before super;
        // if it returns false, the null message is replaced by the disabled notice.
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>()V")) ? null : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>()V");
    }
    
    private UnsupportedHttpVersionException(String str, StartTimeStats startTimeStats) {
        super((DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>(Ljava/lang/String;)V")) ? str : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>(Ljava/lang/String;)V");
    }

    
    /**
     * Creates a new UnsupportedHttpVersionException with a {@code null} detail message.
     */
    public UnsupportedHttpVersionException() {
        this(StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>()V");
    }

    /**
     * Creates a new UnsupportedHttpVersionException with a specified detail message.
     * @param message The exception detail message
     */
    public UnsupportedHttpVersionException(String message) {
        this(message, StartTimeStats.getInstance());
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>(Ljava/lang/String;)V");
        StartTimeStats.getInstance().stopMeasure("Lcz/msebera/android/httpclient/UnsupportedHttpVersionException;-><init>(Ljava/lang/String;)V");
    }
    
}
