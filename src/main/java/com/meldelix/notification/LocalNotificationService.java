/*
 * Shows a local notification for LocalNotification on API 26 and later. Work is queued under one
 * fixed job id and handled one intent at a time. Each job sets up the notification channel, posts
 * a temporary ongoing foreground notification, and shows the event notification with id 0 on
 * channel "default". It then removes the foreground notification.
 */
package com.meldelix.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class LocalNotificationService extends JobIntentService {

    static void enqueueWorkHelper(Context context, Intent work) {
        // All work for this service class is enqueued with job id 1000. Changing it would mix the
        // queued work with a different job id.
        enqueueWork(context, LocalNotificationService.class, 1000, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Runs before either notification is built, and both use the "default" channel.
        RegistrationIntentService.createNotificationChannel(this);
        // creating foreground notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"default");
        builder.setOngoing(true)
                .setContentTitle("DrawSomething") //COMEBACK: Change to App name title
                .setContentText("Checking Drawings")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("");
        // Id 102 differs from the event's id 0, so stopForeground(true) below removes only this
        // temporary notification.
        startForeground(102, builder.build());

        // show the local notification
        ShowNotification(intent);

        // removing notification
        stopForeground(true);
    }

    private void ShowNotification(Intent intent) {

        Context context = getApplicationContext();
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context, "default");

        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();


        Intent notificationIntent = manager.getLaunchIntentForPackage(packageName);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 1, as in LocalNotification, keeps the push PendingIntent's extras out.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        builder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.icon_notif)
                .setTicker(intent.getStringExtra("tickerMessage"))
                .setContentTitle(intent.getStringExtra("eventTitle"))
                .setWhen(System.currentTimeMillis())
                .setNumber(intent.getIntExtra("badgeNo", 0))
                .setAutoCancel(true)
                .setContentText(intent.getStringExtra("eventMessage"));

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Id 0 matches the notification LocalNotification posts below API 26, so each new event
        // replaces the previous one.
        notificationManagerCompat.notify(0, builder.build());
    }
}
