/*
 * Receives push callbacks through C2DMBaseReceiver. Registration and unregistration update
 * AndroidNotification.regId and notify native code. Errors become toast keys for the native side
 * or disable registration. A message with a numeric badge becomes a system notification, posted
 * only when the game has no activity or is paused. Tapping it launches the app, with the event
 * name, data and game id in the intent extras when the push carried them.
 */
package com.ixberio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ixberio.dst.DstMainActivity;
import com.ixberio.dst.R;
import com.meldelix.toybox.utils.badging.SamsungBadger;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class C2DMReceiver extends C2DMBaseReceiver {
	public C2DMReceiver() {
		// The sender id comes from AndroidNotification so registration and this receiver use the
		// same value.
		super(AndroidNotification.getSenderId());
	}

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

	private void showNotification(String message, int badgeno, Bundle bundle) {
		
		// Picks the paid package if its Main class loads, otherwise the free package, and uses it
		// to find the launch intent.
		String packageName = "com.ixberio.dstpaid";
		try
		{
			Class.forName("com.ixberio.dstpaid.Main");		
		}
		catch(Exception e)
		{
			packageName = "com.ixberio.dstfree";
		}
		
		// The app counts as running only when an activity exists and has not reported a pause.
		boolean isAppRunning = (LoaderActivity.m_Activity != null) && (AndroidNotification.paused != true);
		
		if(isAppRunning == false)
		{
			Context ctx = getApplicationContext();
			Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			PendingIntent contentIntent = null;
			
			// Extras are added only when both name and data are present; gameID may be null.
			if(bundle.getString("name") != null && bundle.getString("data") != null)
			{
				String name = bundle.getString("name");
				String data = bundle.getString("data");
				String gameID = bundle.getString("gameID");
								
				launchIntent.putExtra("eventName", name);
				launchIntent.putExtra("eventData", data);
				launchIntent.putExtra("eventGameID", gameID);
				launchIntent.putExtra("fromRemoteNotif", true);
			}
			 
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each push
			// replaces the extras of the previous one.
			contentIntent = PendingIntent.getActivity(ctx, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
								
			// Below JELLY_BEAN nothing is posted and the badge is left unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			{
				Notification.Builder nb = null;
				nb = new Notification.Builder(ctx);	
				nb.setContentIntent(contentIntent)
		           .setSmallIcon(R.drawable.icon_notif)
		           .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon))
		           .setTicker(message)
		           .setContentTitle("Draw Something")
		           .setWhen(System.currentTimeMillis())
		           .setAutoCancel(true)
		           .setContentText(message);
				
				Notification n = new Notification.BigTextStyle(nb).bigText(message).build();
				 								
				// Fixed id 0, so each push replaces the one already shown, and the local
				// notifications in LocalNotification share that id.
				nm.notify(0, n);
				
				if(LoaderActivity.m_Activity != null) // Only when the game activity exists
				{
					DstMainActivity mainAct = (DstMainActivity) LoaderActivity.m_Activity;
					SamsungBadger sb = SamsungBadger.getInstance(mainAct.getApplicationContext());
					// Adds one to the badge count on each shown push. The badge number from the
					// message is not used here.
					sb.incrementBadgeCount(mainAct.getClass());
				}
			}
		}
		
		
	}

	@Override
	public void onError(Context context, String errorId) {

		// Errors are acted on only while an activity exists; the toast receives a text key, not
		// display text.
		if (LoaderActivity.m_Activity != null) {
			if ("ACCOUNT_MISSING".equals(errorId)) {

				String _key = "android_notification_errors.sign_in";
				AndroidNotification.onToast(_key);

			} else if ("AUTHENTICATION_FAILED".equals(errorId)) {
				// Intentionally ignored
			} else if ("TOO_MANY_REGISTRATIONS".equals(errorId)) {

				String _key = "android_notification_errors.too_many";

				AndroidNotification.onToast(_key);
			} else if ("INVALID_SENDER".equals(errorId)) {
				// NOTE here there is no local message just an internal error &
				// silent fail
			} else if ("PHONE_REGISTRATION_ERROR".equals(errorId)) {
				AndroidNotification.onDisableRegId();
			}
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			try {
				String message = bundle.getString("message");
				String badgeno = bundle.getString("badge");
				
				// The badge must be present and all digits, so "3" passes and "-1" is rejected. An
				// empty string passes isDigitsOnly, but then parseInt throws and the catch drops
				// the message.
				if (null != message && null != badgeno &&
					badgeno != "null" && TextUtils.isDigitsOnly(badgeno) ){
					showNotification(message, Integer.parseInt(badgeno), bundle);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRegistered(Context context, String registrationId) throws IOException {
		// The id is stored before the native call, so it is kept even if the call fails.
		AndroidNotification.regId = registrationId;
		try
		{
			// Catches Error, such as a link error when the native method is not loaded, so
			// registration still completes.
			AndroidNotification.onRegId(registrationId);
		}
		catch(Error e)
		{
			
		}
	}

	@Override
	public void onUnregistered(Context context) {
		AndroidNotification.onRemoveRegId();
		AndroidNotification.regId = "";
	}

}
