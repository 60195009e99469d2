/*
 * Defines the base exception for redirect protocol violations, which CircularRedirectException
 * extends, with all three public constructors wrapped in SafeDK logging and timing. Public
 * constructors log their signature and pass the shared StartTimeStats to private twins. Those
 * twins start a measurement while computing the superclass arguments and stop it under the same
 * signature afterwards. A disabled SDK replaces the message with SDK_DISABLED_MESSAGE and drops
 * the cause.
 */
package cz.msebera.android.httpclient.client;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * Signals a violation of the HTTP protocol redirect compliance.
 */
@Immutable
public class RedirectException extends ProtocolException {
    private static final long serialVersionUID = 4418824536372559326L;

    private static final String SDK_DISABLED_MESSAGE = "SafeDK: SDK cz.msebera.android.httpclient has been disabled";

    // Logs the call and returns the shared timing stats
    private static StartTimeStats logAndGetStats(String signature) {
        Logger.d("httpclientandroid|SafeDK: Execution> " + signature);
        return StartTimeStats.getInstance();
    }

    // Logs the call and starts timing it; false when the SDK is disabled
    private static boolean logAndStartMeasure(String signature) {
        Logger.d("httpclientandroid|SafeDK: Execution> " + signature);
        return DexBridge.startMeasureIfSDKEnabled("cz.msebera.android.httpclient|" + signature);
    }

    private RedirectException(StartTimeStats startTimeStats) {
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/RedirectException;-><init>()V") ? null : SDK_DISABLED_MESSAGE);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/RedirectException;-><init>()V");
    }


    private RedirectException(String message, StartTimeStats startTimeStats) {
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/RedirectException;-><init>(Ljava/lang/String;)V") ? message : SDK_DISABLED_MESSAGE);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/RedirectException;-><init>(Ljava/lang/String;)V");
    }


    private RedirectException(String message, Throwable cause, StartTimeStats startTimeStats) {
        // The enabled flag is computed once in this argument, because the next constructor uses it
        // twice and cannot run code before its super call.
        this(message, cause, startTimeStats, logAndStartMeasure("Lcz/msebera/android/httpclient/client/RedirectException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
    }


    private RedirectException(String message, Throwable cause, StartTimeStats startTimeStats, boolean enabled) {
        // stopMeasure runs whether or not the SDK is enabled, with the signature the measurement
        // was started under.
        super(enabled ? message : SDK_DISABLED_MESSAGE, enabled ? cause : null);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/RedirectException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

	public RedirectException() {
		this(logAndGetStats("Lcz/msebera/android/httpclient/client/RedirectException;-><init>()V"));
	}


	/**
	 * Both the no-argument and String constructors of CircularRedirectException reach this
	 * constructor through super(String), so its measurement nests inside the subclass's.
	 */
	public RedirectException(String message) {
		this(message, logAndGetStats("Lcz/msebera/android/httpclient/client/RedirectException;-><init>(Ljava/lang/String;)V"));
	}


	public RedirectException(String message, Throwable cause) {
		this(message, cause, logAndGetStats("Lcz/msebera/android/httpclient/client/RedirectException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
	}
}
