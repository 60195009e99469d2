/*
 * Bridges the native game code and the platform notification services. Native code calls the
 * instance methods here, and the static native methods report back to it. The class reads the
 * launch event stored in preferences and sets, clears or reads the app-icon badge count. It also
 * starts push registration, whose results arrive in C2DMReceiver, which writes regId and reads
 * paused. Local notifications are scheduled as AlarmManager broadcasts to LocalNotification. A
 * copy of each is kept in the LOCAL_NOTIFICATIONS preferences so it can be re-armed after a reboot
 * and removed once shown. Every platform call goes through LoaderActivity.m_Activity.
 */
package com.ixberio.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ixberio.dst.DstMainActivity;
import com.meldelix.toybox.utils.badging.SamsungBadger;

public class AndroidNotification {
	
	/**
	 * Written by C2DMReceiver on registration and reset to "" on unregistration.
	 */
	public static String regId = "";
	/**
	 * C2DMReceiver shows a push notification only while this is true or no activity exists.
	 */
	public static boolean paused = false;
	
	public static void print(String message) {
		Log.v("devuser", message);
	}

	public static String getSenderId()
	{
		return "YOUR_SENDER_ID";
	}
	
	static native void      onToast(String message);
	static native void 		onRegId(String newId);
	static native void 		onDisableRegId();
	static native void 		onRemoveRegId();
	static native boolean      GetIsFreeVersion();
	
	public static native void      onRemoteNotification(String name, String data, String gameID);
	
	/**
	 * Helpers for the interface
	 */
	
	public void AndroidNotificationGetLaunchNotification()
	{
		try
		{
			SharedPreferences settings = LoaderActivity.m_Activity.getSharedPreferences("REMOTE_NOTIFICATIONS", android.content.Context.MODE_PRIVATE);
			
			if(settings != null)
			{
				boolean wasRemoteNotification, fromHeroWidget;
				wasRemoteNotification = settings.getBoolean("fromRemoteNotif", false);
				fromHeroWidget = settings.getBoolean("fromHeroWidget", false);
				// The event is forwarded once and then the whole preference file is cleared, so
				// later calls report nothing until a new event is stored. Any exception, including
				// a null activity, is swallowed.
				if(wasRemoteNotification || fromHeroWidget)
				{
					String name = settings.getString("eventName", "");
					String data = settings.getString("eventData", "");
					String gameID = settings.getString("eventGameID", "");
					onRemoteNotification(name, data, gameID);
					SharedPreferences.Editor editor = settings.edit();
			    	editor.clear();
			    	editor.commit();
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Badging for Samsung
	 */
	
	public void AndroidNotificationSetAppBadge(int badgeno)
	{
		// The activity's class is the key under which the badge count is kept. The cast requires
		// the running activity to be a DstMainActivity.
		DstMainActivity mainAct = (DstMainActivity) LoaderActivity.m_Activity;
		SamsungBadger sb = SamsungBadger.getInstance(mainAct.getApplicationContext());
		sb.setCurrentBadgeCount(mainAct.getClass(),badgeno);
	}
	
	public void AndroidNotificationClearAppBadge()
	{
		DstMainActivity mainAct = (DstMainActivity) LoaderActivity.m_Activity;
		SamsungBadger sb = SamsungBadger.getInstance(mainAct.getApplicationContext());
		sb.clearBadgeCount(mainAct.getClass());
	}
	
	public int AndroidNotificationGetAppBadge()
	{
		DstMainActivity mainAct = (DstMainActivity) LoaderActivity.m_Activity;
		SamsungBadger sb = SamsungBadger.getInstance(mainAct.getApplicationContext());
		return sb.getCurrentBadgeCount(mainAct.getClass());
	}
	
	/**
	 * Push notification registering 
	 */
	
	public void AndroidNotificationRemoveRegId()
	{
		// Only a false return is handled here, by telling the native side that registration is
		// disabled.
		if (C2DMessaging.unregister(LoaderActivity.m_Activity) == false)
		{
			onDisableRegId();
		}
	}
	
	public void AndroidNotificationOnPause()
	{
		paused = true;
	}
	
	public void AndroidNotificationOnResume()
	{
		paused = false;
	}
	
	public void AndroidNotificationRequestRegId()
	{	
		if (C2DMessaging.register(LoaderActivity.m_Activity, getSenderId()) == false)
		{
			onDisableRegId();
			// A failed request also clears paused, so a later push can count the app as running.
			paused = false;
		}
	}
	
	public String AndroidNotificationGetRegId()
	{
		return regId;
	}
	
	/**
	 * Local notification
	 */
	
	
	public void AndroidNotificationCreate(String id, String title, String message, String tickerMessage, long action_time, int badgeNo)
	{
		
		// hashCode turns the id string into the alarm's request code and the suffix of its
		// preference keys. It can be negative, and two ids that hash alike share one alarm and one
		// entry.
		int eventId = id.hashCode();

		// Build intent for notification content
		Intent intent = new Intent(LoaderActivity.m_Activity, LocalNotification.class);
		intent.putExtra("eventId", eventId);
		intent.putExtra("eventTitle", title);
		intent.putExtra("eventMessage", message);
		intent.putExtra("tickerMessage", tickerMessage);
		intent.putExtra("badgeNo", badgeNo);

		// One PendingIntent per eventId. FLAG_UPDATE_CURRENT replaces its extras when the same id
		// is scheduled again.
		PendingIntent contentIntent = PendingIntent.getBroadcast(LoaderActivity.m_Activity,
				eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Set new future alarm

		AlarmManager am = (AlarmManager) LoaderActivity.m_Activity
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(contentIntent); // Cancel any current alarms of this kind

		// action_time is in seconds since the epoch, while RTC_WAKEUP takes milliseconds:
		// 1,700,000,000 s becomes 1,700,000,000,000 ms.
		am.set(AlarmManager.RTC_WAKEUP, action_time * 1000, contentIntent);

		// Update archive in Shared Prefs
		PendingIntent contentIntent2 = PendingIntent.getBroadcast(LoaderActivity.m_Activity,
				eventId, intent, PendingIntent.FLAG_NO_CREATE);
		if (contentIntent2 != null) {
			
			SharedPreferences settings = LoaderActivity.m_Activity.getSharedPreferences(
					"LOCAL_NOTIFICATIONS", android.content.Context.MODE_PRIVATE);
			
			String notificationIds = settings.getString("notificationIds", "");
			try
			{
				// The list is comma-separated decimal ids, and an id is appended only if absent.
				// For example, "12,-5" plus 7 gives "12,-5,7", and adding 12 again leaves it
				// unchanged.
				if(notificationIds.length() > 0)
				{
					String [] idsArray = notificationIds.split(",");
					
					boolean exists = false;
					for(int i = 0 ; i < idsArray.length ; i++)
					{
						if(Integer.parseInt(idsArray[i]) == eventId)
						{
							exists = true;
							break;
						}
					}
					
					if(exists == false)
					{
						notificationIds += ("," + eventId);
					}
				}
				else
				{
					notificationIds += ("" + eventId);
				}
			}
			catch(Exception e)
			{
				// A non-numeric entry wipes the whole LOCAL_NOTIFICATIONS file and returns. The
				// alarm set above stays armed but is no longer archived.
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.commit();
				
				Log.v("marmalade", "Local notifications deleted 1");
				return;
			}
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("notificationIds", notificationIds);
			// Each field is stored under its name plus the id. fireDate keeps the seconds value as
			// passed, and the boot path multiplies it by 1000.
			editor.putInt("eventId" + eventId, eventId);
			editor.putString("eventTitle" + eventId, title);
			editor.putString("eventMessage" + eventId, message);
			editor.putString("tickerMessage" + eventId, tickerMessage);
			editor.putLong("fireDate" + eventId, action_time);
			editor.putInt("badgeNo" + eventId, badgeNo);
			editor.commit();
		}
		
	}
	
	public void AndroidNotificationErase(String id)
	{
		// Uses the same hash as AndroidNotificationCreate, so it yields the same request code.
		int eventId = id.hashCode();
				
		// build dummy intent to specify which PendingIntent to cancel
		Intent intent = new Intent(LoaderActivity.m_Activity, LocalNotification.class);

		PendingIntent sender = PendingIntent.getBroadcast(LoaderActivity.m_Activity,
				eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (sender != null) {
			AlarmManager am = (AlarmManager) LoaderActivity.m_Activity
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			
			SharedPreferences settings = LoaderActivity.m_Activity.getSharedPreferences("LOCAL_NOTIFICATIONS", android.content.Context.MODE_PRIVATE);
			String notificationIds = settings.getString("notificationIds", "");
			
			try
			{
				if(notificationIds.length() > 0)
				{
					String newNotifIds = "";
					
					String [] idsArray = notificationIds.split(",");
					for(int i = 0 ; i < idsArray.length ; i++)
					{
						int currentEventId = Integer.parseInt(idsArray[i]);
						
						// Rebuilds the list without this id. For example, erasing 7 from "12,7,-5"
						// gives "12,-5".
						if(currentEventId != eventId)
						{
							// A separator is added before every kept entry except the first.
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
					
					editor.commit();
					
				}
			}
			catch(Exception e)
			{
				// As in AndroidNotificationCreate, a malformed entry clears every stored
				// notification, although the alarm has already been cancelled.
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.commit();
				
				Log.v("marmalade", "Local notifications deleted 2");
				return;
			}
			
		}

	}
}
