/*
 * Defines the IOException raised for client-side protocol errors, with four public constructors
 * each routed through SafeDK logging and timing. Each public constructor logs its signature,
 * fetches the shared StartTimeStats and calls a private twin. That twin starts a measurement,
 * picks either the real message or SDK_DISABLED_MESSAGE depending on whether the SDK is enabled,
 * and stops the measurement under the same signature string after the superclass returns.
 */
package cz.msebera.android.httpclient.client;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

import java.io.IOException;

@Immutable
public class ClientProtocolException extends IOException {
    private static final long serialVersionUID = -5596590843227115865L;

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

    private ClientProtocolException(StartTimeStats startTimeStats) {
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>()V") ? null : SDK_DISABLED_MESSAGE);
        // stopMeasure runs on both branches, keyed by the same signature that was passed to
        // logAndStartMeasure.
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>()V");
    }


    private ClientProtocolException(String s, StartTimeStats startTimeStats) {
        super(logAndStartMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/String;)V") ? s : SDK_DISABLED_MESSAGE);
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/String;)V");
    }


    private ClientProtocolException(Throwable cause, StartTimeStats startTimeStats) {
        // The flag is computed once so the next constructor can use it both to choose the message
        // and to decide on the cause, since no statement may come before this(...).
        this(cause, startTimeStats, logAndStartMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/Throwable;)V"));
    }


    private ClientProtocolException(Throwable cause, StartTimeStats startTimeStats, boolean enabled) {
        // The cause is attached with initCause after super(String), not through IOException's
        // Throwable constructor, so getMessage stays null rather than taking the cause's text.
        // initCause is allowed here because super(String) leaves the cause unset, and a disabled
        // SDK attaches no cause at all.
        super(enabled ? null : SDK_DISABLED_MESSAGE);
        if (enabled) {
            initCause(cause);
        }
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/Throwable;)V");
    }


    private ClientProtocolException(String message, Throwable cause, StartTimeStats startTimeStats) {
        this(message, cause, startTimeStats, logAndStartMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
    }


    private ClientProtocolException(String message, Throwable cause, StartTimeStats startTimeStats, boolean enabled) {
        // The same pattern with a message: when enabled, new ClientProtocolException("bad", e)
        // keeps both; when disabled, the message becomes SDK_DISABLED_MESSAGE and e is not
        // attached.
        super(enabled ? message : SDK_DISABLED_MESSAGE);
        if (enabled) {
            initCause(cause);
        }
        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

	public ClientProtocolException() {
		this(logAndGetStats("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>()V"));
	}


	public ClientProtocolException(String s) {
		this(s, logAndGetStats("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/String;)V"));
	}


	public ClientProtocolException(String message, Throwable cause) {
		this(message, cause, logAndGetStats("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
	}


	public ClientProtocolException(Throwable cause) {
		this(cause, logAndGetStats("Lcz/msebera/android/httpclient/client/ClientProtocolException;-><init>(Ljava/lang/Throwable;)V"));
	}
}
