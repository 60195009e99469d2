/*
 * Handles two kinds of broadcast. On BOOT_COMPLETED it reads each id in the LOCAL_NOTIFICATIONS
 * list written by AndroidNotification and re-arms its alarm. Any other broadcast is one of those
 * alarms: it posts the notification from the intent extras and deletes that id's stored entry.
 * Both paths build the same PendingIntent as AndroidNotification (this class, request code
 * eventId), so re-arming replaces an alarm rather than adding a second one.
 */
package com.ixberio.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.ixberio.dst.R;

import java.text.SimpleDateFormat;

public class LocalNotification extends BroadcastReceiver {

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String packageName = "com.ixberio.dstpaid";
		try
		{
			Class.forName("com.ixberio.dstpaid.Main");		
		}
		catch(Exception e)
		{
			packageName = "com.ixberio.dstfree";
		}
		
		// compareTo returning 0 means the action string matches exactly.
		if(intent.getAction() != null && intent.getAction().compareTo("android.intent.action.BOOT_COMPLETED") == 0)
		{
			// Reboot - need to recreate all alarms
			SharedPreferences settings = context.getSharedPreferences("LOCAL_NOTIFICATIONS", android.content.Context.MODE_PRIVATE);
			
			String notificationIds = settings.getString("notificationIds", "");
			
			if(notificationIds.length() >= 1)
			{
				String [] idsArray = notificationIds.split(",");
				
				for(int i = 0 ; i < idsArray.length ; i++)
				{
					// A missing entry reads as -1, and any negative id is skipped, so ids whose
					// hash is negative are not re-armed.
					int eventId = settings.getInt("eventId" + idsArray[i], -1);
					
					if(eventId >= 0)
					{
						String title = settings.getString("eventTitle" + idsArray[i], "");
						String message = settings.getString("eventMessage" + idsArray[i], "");
						String tickerMessage = settings.getString("tickerMessage" + idsArray[i], "");
						long fireDate = 0; 
						int badgeNo = 0;
						
						try
						{
							fireDate = settings.getLong("fireDate" + idsArray[i], 0);
							badgeNo = settings.getInt("badgeNo" + idsArray[i], 0);
						}
						catch(Exception e)
						{
							// A value stored with the wrong type ends the whole method, so the ids
							// after it are not re-armed.
							return;
						}
						
						// On boot, recreate the alarms from the stored values
						Intent creationIntent= new Intent(context, LocalNotification.class);
						creationIntent.putExtra("eventId", eventId);
						creationIntent.putExtra("eventTitle", title);
						creationIntent.putExtra("eventMessage", message);
						creationIntent.putExtra("tickerMessage", tickerMessage);
						creationIntent.putExtra("badgeNo", badgeNo);
						
						PendingIntent contentIntent = PendingIntent.getBroadcast(context, eventId, creationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
						// Set new future alarm
						
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						am.cancel(contentIntent); // Cancel any current alarms of this kind
						
						// fireDate is stored in seconds
						am.set(AlarmManager.RTC_WAKEUP, fireDate * 1000, contentIntent);
					}
				}
			}
		}
		else
		{
			// Show the notification, then remove it from the stored list
			
			Context ctx = context;
			// The launch intent targets whichever package the class check above selected.
			Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Request code 1 keeps this apart from the push PendingIntent in C2DMReceiver,
			// which uses request code 0, so its extras are not reused here.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Below JELLY_BEAN no notification is posted, but the entry below is still removed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			{
				Notification.Builder nb = null;
				nb = new Notification.Builder(ctx);	
				nb.setContentIntent(contentIntent)
		           .setSmallIcon(R.drawable.icon)
		           .setTicker(intent.getStringExtra("tickerMessage"))
		           .setContentTitle(intent.getStringExtra("eventTitle"))
		           .setWhen(System.currentTimeMillis())
		           .setNumber(intent.getIntExtra("badgeNo", 0))
		           .setAutoCancel(true)
		           .setContentText(intent.getStringExtra("eventMessage"));
				
				Notification n = new Notification.BigTextStyle(nb).bigText(intent.getStringExtra("eventMessage")).build();
				 								
				// Id 0 is shared with push notifications, so a local one replaces a push one on
				// screen and vice versa.
				nm.notify(0, n);
			}
			
			// A missing extra reads as 0, so only an entry for id 0 would be removed.
			int eventId = intent.getIntExtra("eventId", 0);
			
			SharedPreferences settings = context.getSharedPreferences("LOCAL_NOTIFICATIONS", android.content.Context.MODE_PRIVATE);
			String notificationIds = settings.getString("notificationIds", "");
			
			if(notificationIds.length() <= 0) 
			{
				return;
			}
			
			String newNotifIds = "";
			
			String [] idsArray = notificationIds.split(",");
			for(int i = 0 ; i < idsArray.length ; i++)
			{
				int currentEventId = 0;
				
				try
				{
					// Unparsable entries are dropped from the rebuilt list instead of clearing the
					// whole file.
					currentEventId = Integer.parseInt(idsArray[i]);
				}
				catch(Exception e)
				{
					Log.v("LocalNotification", "Skipping id");
					continue;
				}
				
				// For example, firing id 7 with list "12,7,x" leaves "12".
				if(currentEventId != eventId)
				{
					if(newNotifIds.length() > 0) newNotifIds += ",";
					newNotifIds += idsArray[i];
				}
			}
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("notificationIds", newNotifIds);
			
			editor.remove("eventId" + eventId);
			editor.remove("eventTitle" + eventId);
			editor.remove("eventMessage" + eventId);
			editor.remove("tickerMessage" + eventId);
			editor.remove("fireDate" + eventId);
			editor.remove("badgeNo" + eventId);
			
			// apply writes in the background, so the broadcast can return without waiting on disk.
			editor.apply();
			
		}
	}

}
