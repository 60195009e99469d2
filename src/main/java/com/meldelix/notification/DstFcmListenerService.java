/*
 * Receives Firebase Cloud Messaging callbacks and passes them on to other services. For each
 * incoming message, the data map is copied into a Bundle and sent with the sender id to
 * AndroidNotification.NotificationService, which is started as a foreground service. A token
 * refresh logs the new token and starts RegistrationIntentService, but the token is not put into
 * that intent.
 */
package com.meldelix.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class DstFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "DstFcmListenerService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String from = remoteMessage.getFrom();
        Map<String, String> remoteMessageData=remoteMessage.getData();

        Log.d(TAG,remoteMessageData.toString());

        // Copy the data payload into a Bundle for the notification service
        Bundle bundle = new Bundle();
        // Every pair is stored as a string under its original key. An empty payload gives an empty
        // Bundle, and the service is still started.
        for (Map.Entry<String, String> entry : remoteMessageData.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // Call the Services
        Intent downstreamMessageIntent = new Intent(this, AndroidNotification.NotificationService.class);
        // The receiving service reads these under the keys "senderId" and "BUNDLE", so those keys
        // must stay in step with it.
        downstreamMessageIntent.putExtra("senderId", from);
        downstreamMessageIntent.putExtra("BUNDLE",bundle);
        ContextCompat.startForegroundService(this, downstreamMessageIntent);

    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG,"Refreshed token: "+s);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        ContextCompat.startForegroundService(this, intent);
    }
}
