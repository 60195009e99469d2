/*
 * Defines a ClientProtocolException that carries an HTTP status code, with construction and the
 * status getter both wrapped in SafeDK logging and timing. The public constructor delegates
 * through a private pair that chooses the message and the stored code according to whether the SDK
 * is enabled. getStatusCode measures a call to safedk_HttpResponseException_getStatusCode, which
 * returns the raw field.
 */
package cz.msebera.android.httpclient.client;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import cz.msebera.android.httpclient.annotation.Immutable;

@Immutable
public class HttpResponseException extends ClientProtocolException {
    private static final long serialVersionUID = -7186627969477257933L;

    private static final String SDK_DISABLED_MESSAGE = "SafeDK: SDK cz.msebera.android.httpclient has been disabled";

    private final int statusCode;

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

    private HttpResponseException(int statusCode, String s, StartTimeStats startTimeStats) {
        this(statusCode, s, startTimeStats, logAndStartMeasure("Lcz/msebera/android/httpclient/client/HttpResponseException;-><init>(ILjava/lang/String;)V"));
    }


    private HttpResponseException(int statusCode, String s, StartTimeStats startTimeStats, boolean enabled) {
        // super(String) goes through ClientProtocolException's public constructor, which logs and
        // measures under its own signature inside this constructor's measurement.
        super(enabled ? s : SDK_DISABLED_MESSAGE);
        // Example: new HttpResponseException(404, "Not Found") stores 404 when enabled; when
        // disabled, the code is 0 and the message is SDK_DISABLED_MESSAGE.
        this.statusCode = enabled ? statusCode : 0;

        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/HttpResponseException;-><init>(ILjava/lang/String;)V");
    }

	public int safedk_HttpResponseException_getStatusCode() {
		return this.statusCode;
	}


	public HttpResponseException(int statusCode, String s) {
		this(statusCode, s, logAndGetStats("Lcz/msebera/android/httpclient/client/HttpResponseException;-><init>(ILjava/lang/String;)V"));
	}


	public int getStatusCode() {
        Logger.d("httpclientandroid|SafeDK: Execution> Lcz/msebera/android/httpclient/client/HttpResponseException;->getStatusCode()I");
        // The check happens at call time, so an exception built while the SDK was enabled still
        // reports 0 if the SDK is disabled later, and in that case no measurement is started.
        if (!DexBridge.isSDKEnabled("cz.msebera.android.httpclient")) {
            return 0;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("cz.msebera.android.httpclient", "Lcz/msebera/android/httpclient/client/HttpResponseException;->getStatusCode()I");

        int returnVal = safedk_HttpResponseException_getStatusCode();

        startTimeStats.stopMeasure("Lcz/msebera/android/httpclient/client/HttpResponseException;->getStatusCode()I");
        return returnVal;
	}
}
