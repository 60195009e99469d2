/*
 * Fetches the Firebase instance ID token in the background and hands it to the rest of the app as
 * a local broadcast. onCreate registers the "default" notification channel first, so
 * onHandleIntent can post its foreground notification on that channel before starting the
 * asynchronous token request. The completion listener runs later. On success it broadcasts the
 * token with action "registrationComplete" under the "TOKEN" extra and drops the foreground
 * notification; on failure it only logs a warning.
 */
package com.meldelix.notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class RegistrationIntentService extends IntentService {


    private static final String TAG = "RegistrationService";

    /**
     * IntentService uses the name passed here to name its worker thread.
     */
    public RegistrationIntentService(){
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel has to exist before onHandleIntent builds a notification on the "default"
        // channel, because on API 26+ a notification posted to a missing channel is not shown.
        createNotificationChannel(this);
    }

    /**
     * This is static and takes a Context, so it needs no service instance. Creating a channel
     * whose ID already exists only updates its name and description.
     */
    static void createNotificationChannel(Context context){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "default";
            String description = "DrawSomething notifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The ID "default" must match the channel ID given to NotificationCompat.Builder in
            // onHandleIntent.
            NotificationChannel channel = new NotificationChannel("default", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
        builder.setOngoing(true)
                .setContentTitle("DrawSomething")
                .setContentText("Checking Drawings")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("");

        // The anonymous listener needs the service as a Context for LocalBroadcastManager, and
        // inside the listener, this refers to the listener.
        final RegistrationIntentService service = this;

        // The service is promoted to the foreground under notification ID 101 while the token
        // request runs.
        startForeground(101, builder.build());
        try {
            // getInstanceId returns a Task at once, and the listener fires later, after
            // onHandleIntent has returned.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {

                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            // Receivers must register for this exact action string and read the
                            // "TOKEN" extra.
                            Intent i = new Intent("registrationComplete");
                            Log.d(TAG, "Sending the broadcast");
                            i.putExtra("TOKEN", token);

                            LocalBroadcastManager.getInstance(service).sendBroadcast(i);

                            stopForeground(true);
                        }
                    });
        } catch (Exception e){
            // Only exceptions thrown while starting the request land here. Failures of the task
            // itself reach the listener through isSuccessful.
            Log.e(TAG, "Failed to complete token refresh", e);
        }

    }
}
