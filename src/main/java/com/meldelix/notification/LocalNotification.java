/*
 * Schedules and shows local notifications from the shared preferences file "LOCAL_NOTIFICATIONS".
 * That file holds a comma-separated "notificationIds" list plus per-id keys formed by appending
 * the id to eventId, eventTitle, eventMessage, tickerMessage, fireDate and badgeNo. A boot
 * broadcast turns each stored id back into an alarm that targets this same receiver. When such an
 * alarm arrives, the notification is shown here below API 26 or handed to LocalNotificationService
 * on API 26 and later. That event's id and keys are then removed from the file.
 */
package com.meldelix.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.text.SimpleDateFormat;

/*
 Receives local notification alarms and shows them; on boot it reschedules the stored notifications.
 */
public class LocalNotification extends BroadcastReceiver
{
	private static final String TAG = "LocalNotification";

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    public static boolean paused = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
        // Only ACTION_BOOT_COMPLETED takes this branch. Any other intent, including an alarm
        // broadcast with no action, is treated as a fired notification.
        if (intent.getAction() != null && intent.getAction().compareTo(Intent.ACTION_BOOT_COMPLETED) == 0)
		{
            SharedPreferences pref = context.getSharedPreferences("LOCAL_NOTIFICATIONS", 0);
			final String str_ids = pref.getString("notificationIds", "");
			if (str_ids.length() >= 1)
			{
				final String[] ids = str_ids.split(",");
				for (int i = 0; i < ids.length; i++)
				{
					// An id with no stored eventId is skipped by the contains check below, so the
					// -1 default is never scheduled.
					final int eventId = pref.getInt("eventId" + ids[i], -1);
					// Ids without stored data are skipped.
					if (pref.contains("eventId" + ids[i]))
					{
						String eventTitle = pref.getString("eventTitle" + ids[i], "");
						String eventMessage = pref.getString("eventMessage" + ids[i], "");
						String tickerMessage = pref.getString("tickerMessage" + ids[i], "");
						long fireDate;
						int badgeNo;

						try
						{
                            // A value stored under another type makes the getter throw. The return
                            // then stops rescheduling for all remaining ids, not just this one.
                            fireDate = pref.getLong("fireDate" + ids[i], 0);
                            badgeNo = pref.getInt("badgeNo" + ids[i], 0);
						} catch (Exception e)
						{
							return;
						}

						Intent newIntent = new Intent(context, LocalNotification.class);
						newIntent.putExtra("eventId", eventId);
						newIntent.putExtra("eventTitle", eventTitle);
						newIntent.putExtra("eventMessage", eventMessage);
						newIntent.putExtra("tickerMessage", tickerMessage);
						newIntent.putExtra("badgeNo", badgeNo);

						// The eventId is used as the request code, so each event maps to its own
						// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras. Cancelling
						// first drops any alarm already set for this event.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventId, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						am.cancel(pendingIntent);
						// fireDate is stored in seconds and the alarm takes milliseconds, so
						// 1500000000 becomes 1500000000000. RTC_WAKEUP wakes the device at that
						// wall-clock time.
						am.set(AlarmManager.RTC_WAKEUP, fireDate * 1000, pendingIntent);
					}
				}
			}
		}
        else
        {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();

            // The launch intent opens the app's launcher activity when the notification is tapped.
            Intent notificationIntent = manager.getLaunchIntentForPackage(packageName);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Request code 1 keeps this apart from the push PendingIntent in AndroidNotification,
            // which uses request code 0, so its extras are not reused here.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            int currentapiVersion = Build.VERSION.SDK_INT;
            // The eventId is not copied to the service; it is only needed for the preference
            // cleanup below, which runs on both paths.
            if (currentapiVersion >= Build.VERSION_CODES.O){

                Intent intentOreo = new Intent(context, LocalNotificationService.class);
                intentOreo.putExtra("eventTitle",intent.getStringExtra("eventTitle"));
                intentOreo.putExtra("eventMessage",intent.getStringExtra("eventMessage"));
                intentOreo.putExtra("tickerMessage", intent.getStringExtra("tickerMessage"));
                intentOreo.putExtra("badgeNo",intent.getIntExtra("badgeNo", 0));
                LocalNotificationService.enqueueWorkHelper(context,intentOreo);

            } else{
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(pendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                        .setSmallIcon(R.drawable.icon_notif)
                        .setTicker(intent.getStringExtra("tickerMessage"))
                        .setContentTitle(intent.getStringExtra("eventTitle"))
                        .setWhen(System.currentTimeMillis())
                        .setNumber(intent.getIntExtra("badgeNo", 0))
                        .setAutoCancel(true)
                        .setContentText(intent.getStringExtra("eventMessage"));


                // Id 0 is shared by every local notification and by LocalNotificationService, so a
                // new one replaces whichever is currently shown.
                notificationManagerCompat.notify(0, builder.build());
            }


            // Without an eventId extra the cleanup targets id 0.
            final int eventId = intent.getIntExtra("eventId", 0);
            SharedPreferences pref = context.getSharedPreferences("LOCAL_NOTIFICATIONS", 0);
            final String str_ids = pref.getString("notificationIds", "");
            String str_ids_out = "";
            // The list is rebuilt without this event. For example, "3,7,9" with eventId 7 becomes
            // "3,9", and every duplicate of 7 is dropped. An entry that is not a number fails to
            // parse and is left out of the new list.
            if (str_ids.length() > 0)
            {
                final String[] ids = str_ids.split(",");
                for (int i = 0; i < ids.length; i++)
                {
                    try
                    {
                        if (Integer.parseInt(ids[i]) != eventId)
                        {
                            if (str_ids_out.length() > 0)
                            {
                                str_ids_out += ",";
                            }
                            str_ids_out += ids[i];
                        }
                    } catch (Exception e)
                    {
                        Log.v( TAG, "Skipping id");
                    }
                }
                // The per-event keys are removed even when the id was not in the list. commit()
                // writes synchronously before the receiver returns.
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("notificationIds", str_ids_out);
                edit.remove("eventId" + eventId);
                edit.remove("eventTitle" + eventId);
                edit.remove("eventMessage" + eventId);
                edit.remove("tickerMessage" + eventId);
                edit.remove("fireDate" + eventId);
                edit.remove("badgeNo" + eventId);
                edit.commit();
            }
        }
	}
}
