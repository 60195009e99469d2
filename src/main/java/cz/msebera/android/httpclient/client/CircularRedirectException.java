/*
 * Defines a redirect exception whose public constructors are all wrapped in SafeDK logging and
 * timing. A public constructor first logs its signature and fetches the shared StartTimeStats,
 * then hands it to a private twin. That twin starts a measurement while building the superclass
 * arguments and stops it once the superclass returns. If the measurement reports the SDK disabled,
 * the caller's message is replaced by SDK_DISABLED_MESSAGE and any cause is dropped.
 */
package cz.msebera.android.httpclient.client;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * Signals a circular redirect
 */
@Immutable
public class CircularRedirectException extends RedirectException {

    private static final long serialVersionUID = 6830063487001091803L;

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

    private CircularRedirectException(StartTimeStats startTimeStats) {
        // Because the super call must come first, the measurement starts inside its argument. The
        // superclass is RedirectException, whose public String constructor logs and measures under
        // its own signature, so the two timings nest.
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>()V") ? null : SDK_DISABLED_MESSAGE);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>()V");
    }


    private CircularRedirectException(String message, StartTimeStats startTimeStats) {
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>(Ljava/lang/String;)V") ? message : SDK_DISABLED_MESSAGE);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>(Ljava/lang/String;)V");
    }


    private CircularRedirectException(String message, Throwable cause, StartTimeStats startTimeStats) {
        // The enabled flag is computed once here and passed on, because the four-argument
        // constructor needs it for both the message and the cause and cannot run a statement
        // before its super call.
        this(message, cause, startTimeStats, logAndStartMeasure("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
    }


    private CircularRedirectException(String message, Throwable cause, StartTimeStats startTimeStats, boolean enabled) {
        // Disabled example: new CircularRedirectException("loop", ioe) ends up with the message
        // SDK_DISABLED_MESSAGE, and null is passed as the cause.
        super(enabled ? message : SDK_DISABLED_MESSAGE, enabled ? cause : null);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

	public CircularRedirectException() {
		this(logAndGetStats("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>()V"));
	}


	public CircularRedirectException(String message) {
		this(message, logAndGetStats("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>(Ljava/lang/String;)V"));
	}


	public CircularRedirectException(String message, Throwable cause) {
		this(message, cause, logAndGetStats("Lcz/msebera/android/httpclient/client/CircularRedirectException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
	}
}
