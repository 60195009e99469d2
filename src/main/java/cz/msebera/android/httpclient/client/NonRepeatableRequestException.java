/*
 * Defines a ProtocolException for a request that cannot be sent again, with all three public
 * constructors wrapped in SafeDK logging and timing. Each public constructor logs its signature
 * and obtains the shared StartTimeStats before delegating to a private twin. The twin starts a
 * measurement inside its superclass arguments and uses SDK_DISABLED_MESSAGE in place of the
 * caller's message when the SDK is disabled. It stops the measurement once the superclass is
 * built.
 */
package cz.msebera.android.httpclient.client;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.annotation.Immutable;

/**
 * Signals that a request cannot be re-transmitted.
 */
@Immutable
public class NonRepeatableRequestException extends ProtocolException {
    private static final long serialVersionUID = 82685265288806048L;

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

    private NonRepeatableRequestException(StartTimeStats startTimeStats) {
        // The no-argument form passes a null message when enabled, so only a disabled SDK gives
        // this exception a message.
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>()V") ? null : SDK_DISABLED_MESSAGE);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>()V");
    }


    private NonRepeatableRequestException(String message, StartTimeStats startTimeStats) {
        // Any message, null included, is kept only when the measurement reports the SDK enabled.
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>(Ljava/lang/String;)V") ? message : SDK_DISABLED_MESSAGE);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>(Ljava/lang/String;)V");
    }


    private NonRepeatableRequestException(String message, Throwable cause, StartTimeStats startTimeStats) {
        // The flag is evaluated once here because the next constructor needs it for two super
        // arguments, and nothing may run before a this(...) or super(...) call.
        this(message, cause, startTimeStats, logAndStartMeasure("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
    }


    private NonRepeatableRequestException(String message, Throwable cause, StartTimeStats startTimeStats, boolean enabled) {
        // When disabled, both arguments are replaced: the superclass receives SDK_DISABLED_MESSAGE
        // and a null cause.
        super(enabled ? message : SDK_DISABLED_MESSAGE, enabled ? cause : null);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

	public NonRepeatableRequestException() {
		this(logAndGetStats("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>()V"));
	}


	public NonRepeatableRequestException(String message) {
		this(message, logAndGetStats("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>(Ljava/lang/String;)V"));
	}


	public NonRepeatableRequestException(String message, Throwable cause) {
		this(message, cause, logAndGetStats("Lcz/msebera/android/httpclient/client/NonRepeatableRequestException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
	}
}
