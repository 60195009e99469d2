/*
 * Receives Google Cloud Messaging pushes and forwards each one to a notification service as an
 * Intent. The handler first passes the message to the superclass handler through a static wrapper,
 * which runs it only when the GCM SDK is enabled and times it with the shared StartTimeStats
 * instance. The sender id and payload then go into extras, and the service is started in the
 * foreground. Construction goes through a private constructor that ends its own measurement.
 */
package com.meldelix.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DstGcmListenerService extends GcmListenerService {
    private static final String TAG = "DstGcmListenerService";

    private DstGcmListenerService(StartTimeStats stats) {
        // Logged once for the public constructor and once for this one
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/meldelix/notification/DstGcmListenerService;-><init>()V");
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/meldelix/notification/DstGcmListenerService;-><init>()V");
        // Construction goes on the same way whether or not measuring started
        DexBridge.startMeasureIfSDKEnabled("com.google.android.gms.gcm|Lcom/meldelix/notification/DstGcmListenerService;-><init>()V");
        stats.stopMeasure("Lcom/meldelix/notification/DstGcmListenerService;-><init>()V");
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The superclass handler may be skipped entirely, but the forwarding below runs either
        // way.
        safedk_GcmListenerService_onMessageReceived(this, from, data);
        Log.d(TAG, data.toString());

        Intent notificationService = new Intent(this, AndroidNotification.NotificationService.class);
        // The sender goes under "senderId" and the whole payload Bundle under "BUNDLE", so any
        // reader of this Intent must use these exact keys.
        safedk_Intent_putExtra(notificationService, "senderId", from);
        safedk_Intent_putExtra(notificationService, "BUNDLE", data);
        // On API 26 and later this calls startForegroundService, and startService on earlier
        // versions.
        ContextCompat.startForegroundService(this, notificationService);
    }

    /**
     * Passes in the shared stats instance, so the private constructor can stop the measurement for
     * this construction.
     */
    public DstGcmListenerService() {
        this(StartTimeStats.getInstance());
    }

    /**
     * Calls the superclass handler only when the GCM SDK is enabled, measuring the call.
     */
    public static void safedk_GcmListenerService_onMessageReceived(GcmListenerService service,
            String from, Bundle data) {
        Logger.d("GoogleCloudMessaging|SafeDK: Call> Lcom/google/android/gms/gcm/GcmListenerService;->onMessageReceived(Ljava/lang/String;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.gcm")) {
            return;
        }
        // The stats instance is fetched only after the enabled check, so a disabled SDK records no
        // measurement.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.gcm",
                "Lcom/google/android/gms/gcm/GcmListenerService;->onMessageReceived(Ljava/lang/String;Landroid/os/Bundle;)V");
        ((DstGcmListenerService) service).super$onMessageReceived(from, data);
        instance.stopMeasure("Lcom/google/android/gms/gcm/GcmListenerService;->onMessageReceived(Ljava/lang/String;Landroid/os/Bundle;)V");
    }

    /**
     * A null intent yields a generated empty Intent instead of throwing; the callers above always
     * pass a freshly built Intent.
     */
    public static Intent safedk_Intent_putExtra(Intent intent, String key, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(key, value);
    }

    /**
     * Handles null the same way as the String overload, but for Bundle values.
     */
    public static Intent safedk_Intent_putExtra(Intent intent, String key, Bundle value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Landroid/os/Bundle;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(key, value);
    }

    /**
     * A static method cannot use super, so this instance helper lets the wrapper reach
     * GcmListenerService's handler; calling onMessageReceived directly would recurse into the
     * override.
     */
    private void super$onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
    }
}
