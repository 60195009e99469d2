/*
 * Receives broadcasts and, when the intent's action is the access-token-changed action and
 * FacebookSdk reports it is initialized, tells the AccessTokenManager singleton that the current
 * token changed. onReceive logs the call and returns at once unless DexBridge reports the
 * "com.facebook" key enabled; otherwise it wraps handleReceive between StartTimeStats startMeasure
 * and stopMeasure, both keyed by the same signature string. Construction is timed too: the public
 * constructor logs, delegates to the private one, which starts a measure, and then stops it.
 */
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class CurrentAccessTokenExpirationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Reached only through the public constructor; the stats argument is never read and exists so
     * that logInitAndGetStats can run before delegation.
     */
    private CurrentAccessTokenExpirationBroadcastReceiver(StartTimeStats stats) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/CurrentAccessTokenExpirationBroadcastReceiver;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.facebook|Lcom/facebook/CurrentAccessTokenExpirationBroadcastReceiver;-><init>()V");
    }

    public CurrentAccessTokenExpirationBroadcastReceiver() {
        // The log has to run inside the argument because the constructor call must come first
        this(logInitAndGetStats());
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/CurrentAccessTokenExpirationBroadcastReceiver;-><init>()V");
    }

    private static StartTimeStats logInitAndGetStats() {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/CurrentAccessTokenExpirationBroadcastReceiver;-><init>()V");
        return StartTimeStats.getInstance();
    }

    public static String getActionSafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        // A null intent yields DexBridge's empty object for the String type instead of throwing;
        // handleReceive calls equals on the constant, so a null action simply fails the check.
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getAction();
    }

public void handleReceive(Context context, Intent intent) {
        String action = getActionSafely(intent);
        if ("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED".equals(action) && FacebookSdk.isInitialized()) {
            AccessTokenManager.getInstance().currentAccessTokenChanged();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/CurrentAccessTokenExpirationBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/CurrentAccessTokenExpirationBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        handleReceive(context,intent);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/CurrentAccessTokenExpirationBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }
}
