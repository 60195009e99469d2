/*
 * Defines an unchecked exception for SSL setup failures whose construction is logged and timed.
 * The public constructor first fetches the shared StartTimeStats, then the middle constructor asks
 * DexBridge whether the httpclient SDK is enabled, starting a measurement if so, before the
 * superclass is built. After construction the measurement is stopped. When disabled, the message
 * becomes a fixed placeholder and the cause is dropped.
 */
package cz.msebera.android.httpclient.ssl;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SSLInitializationException extends IllegalStateException {

    private static final long serialVersionUID = -8243587425648536702L;
    
    private SSLInitializationException(String message,Throwable cause,StartTimeStats stats)
    {
        // A this(...) call must come first, so the enabled check runs inside its argument through
        // a static helper.
        this(message,cause,logAndCheckEnabled());
        // Runs whether or not the SDK was enabled.
        stats.stopMeasure("Lcz/msebera/android/httpclient/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    private SSLInitializationException(String message,Throwable cause,boolean enabled)
    {
        super(enabled ? message : "SafeDK: SDK cz.msebera.android.httpclient has been disabled");
        // When the SDK is disabled only the placeholder message is kept, without the cause
        if (enabled) {
            initCause(cause);
        }
    }

    public SSLInitializationException(final String message, final Throwable cause) {
        // The same log line is written once here and again by logAndCheckEnabled.
        this(message,cause,logAndGetStats());
    }
    private static StartTimeStats logAndGetStats() {
		Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
		return StartTimeStats.getInstance();}
    private static boolean logAndCheckEnabled() {
		Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
		// Returns false when disabled, which selects the placeholder message in the constructor
		// below.
		return DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|Lcz/msebera/android/httpclient/ssl/SSLInitializationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");}

}
