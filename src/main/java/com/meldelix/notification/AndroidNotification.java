/*
 * Bridges a Cocos2d-x game to Android notifications and to the native side through JNI. Init
 * registers a local receiver that hands the push registration token to native code, then starts
 * RegistrationIntentService. Local notifications are alarms keyed by the hash of an event name,
 * and their details are kept in the LOCAL_NOTIFICATIONS preferences so they can be looked up and
 * erased. Incoming pushes go through NotificationService, which posts a notification carrying
 * event extras while the game is hidden or paused. SaveLaunchNotification stores those extras in
 * REMOTE_NOTIFICATIONS, and AndroidNotificationGetLaunchNotification later replays them to native
 * code once and then clears them.
 */
package com.meldelix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.meldelix.toybox.utils.badging.SamsungBadger;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class AndroidNotification {
    /**
     * Created and registered once, on the first AndroidNotificationCreate call, for the action
     * "android.intent.action.test", then kept for the life of the process.
     */
    private static LocalNotification sLocalNotification = null;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "DstAndroidNotification";
    /**
     * Built once and kept static, so every Init call registers the same instance rather than a new
     * one.
     */
    private static BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Read by NotificationService: while true, pushes are shown in the tray even if the game
     * activity is visible.
     */
    public static boolean paused = false;

    public static String getSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }

    /**
     * Must run with the Cocos2d-x activity available, since both the receiver registration and the
     * service start take its application context.
     */
    public boolean Init() {
        if (mRegistrationBroadcastReceiver == null) {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String token = intent.getStringExtra("TOKEN");
                    // Logs only whether a token arrived, never the token itself; a null token is
                    // still passed on to native code.
                    Log.d("DEBUGLOG", "token received: " + (token != null));
                    AndroidNotification.SetRemoteNotificationToken(token);
                }
            };
        }

        // Registered with LocalBroadcastManager, so only "registrationComplete" broadcasts sent
        // inside this process reach the receiver.
        LocalBroadcastManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));

        RegisterRemoteNotification();
        return false;
    }

    //--------------------------------------------------------------------------------------------------------------------//
    // public methods
    //--------------------------------------------------------------------------------------------------------------------//
    public int AndroidNotificationGetLaunchNotification() {

        int state = 0;
        SharedPreferences pref = Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences("REMOTE_NOTIFICATIONS", 0);
        if (pref != null) {
            // Either flag triggers the replay, and missing strings default to "", so native code
            // never gets null here.
            if (pref.getBoolean("fromRemoteNotif", false) || pref.getBoolean("fromHeroWidget", false)) {
                String eventName = pref.getString("eventName", "");
                String eventData = pref.getString("eventData", "");
                String eventGameID = pref.getString("eventGameID", "");

                OnRemoteNotification(eventName, eventData, eventGameID);

                // Clearing right after the native call means a later call returns 0 until the next
                // launch from a push is saved.
                Editor edit = pref.edit();
                edit.clear();
                edit.commit();

                state = 2;
            }
        }

        return state;
    }

    /**
     * Called when the game's activity is created: the extras of a launch from a push are saved for
     * AndroidNotificationGetLaunchNotification; any other launch clears them.
     */
    public static void SaveLaunchNotification(Context context, Intent intent) {
        Editor edit = context.getSharedPreferences("REMOTE_NOTIFICATIONS", 0).edit();
        // Clearing before writing means a normal launch wipes any stale push extras, and an unread
        // push cannot be replayed after a plain relaunch.
        edit.clear();
        if (intent.getBooleanExtra("fromRemoteNotif", false)) {
            edit.putString("eventName", intent.getStringExtra("eventName"));
            edit.putString("eventData", intent.getStringExtra("eventData"));
            edit.putString("eventGameID", intent.getStringExtra("eventGameID"));
            edit.putBoolean("fromRemoteNotif", true);
        }
        edit.commit();
    }

    /**
     * fireDate is in seconds since the epoch, and badgeNo is only passed through to the alarm
     * intent and the saved record.
     */
    public void AndroidNotificationCreate(String eventName, String eventTitle, String eventMessage, String tickerMessage, long fireDate, int badgeNo) {
        // The hash becomes both the alarm request code and the preference key suffix, e.g. "a"
        // gives 97, stored as "eventTitle97"; names with equal hashes share one alarm.
        int eventId = eventName.hashCode();


        Intent intent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), LocalNotification.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("eventTitle", eventTitle);
        intent.putExtra("eventMessage", eventMessage);
        intent.putExtra("tickerMessage", tickerMessage);
        intent.putExtra("badgeNo", badgeNo);

        if (sLocalNotification == null) {
            sLocalNotification = new LocalNotification();//Create the Broadcast Receiver

            IntentFilter mIntentFilter = new IntentFilter();// Create the IntentFilter with the intent action
            mIntentFilter.addAction("android.intent.action.test");// event on intent filter

            Cocos2dxHelper.getActivity().getApplicationContext().registerReceiver(sLocalNotification, mIntentFilter);//Register the broadReceiver
        }

        // With the event id as request code, each event name has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the new extras when one already exists.
        PendingIntent pintent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Activity.ALARM_SERVICE);
        // Cancelling first drops any earlier alarm for this event, so calling Create again
        // reschedules it rather than adding a second alarm.
        am.cancel(pintent);
        // Seconds become milliseconds here: a fireDate of 90 sets the alarm at 90000 ms after the
        // epoch.
        am.set(AlarmManager.RTC_WAKEUP, fireDate * 1000, pintent);

        //Persist the notification if its pending intent exists
        PendingIntent rintent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), eventId, intent, PendingIntent.FLAG_NO_CREATE);
        if (rintent != null) {
            SharedPreferences pref = Cocos2dxHelper.getActivity().getSharedPreferences("LOCAL_NOTIFICATIONS", 0);
            String str_ids = pref.getString("notificationIds", "");
            String str_ids_out = "";
            try {
                // The id list is a comma-joined string; e.g. "97,3105" with eventId 97 stays
                // unchanged, while eventId 42 gives "97,3105,42".
                if (str_ids.length() > 0) {
                    boolean add_id = true;
                    String[] ary_ids = str_ids.split(",");
                    for (int i = 0; i < ary_ids.length; ++i) {
                        int temp_id = Integer.parseInt(ary_ids[i]);
                        if (temp_id == eventId) {
                            add_id = false;
                            break;
                        }
                    }

                    if (add_id) {
                        str_ids_out = str_ids + "," + eventId;
                    } else {
                        str_ids_out = str_ids;
                    }
                } else {
                    str_ids_out = "" + eventId;
                }
            } catch (Exception e) {
                Editor edit = pref.edit();
                edit.clear();
                edit.commit();
                return;
            }


            // Per-event fields use the id as a key suffix, so Erase can remove exactly this
            // event's entries.
            Editor edit = pref.edit();
            edit.putString("notificationIds", str_ids_out);
            edit.putInt("eventId" + eventId, eventId);
            edit.putString("eventTitle" + eventId, eventTitle);
            edit.putString("eventMessage" + eventId, eventMessage);
            edit.putString("tickerMessage" + eventId, tickerMessage);
            edit.putLong("fireDate" + eventId, fireDate);
            edit.putInt("badgeNo" + eventId, badgeNo);
            edit.commit();

        }
    }

    /**
     * Returns true only when the event's id was present in the stored list.
     */
    public boolean AndroidNotificationErase(String eventName) {
        boolean bErased = false;

        int eventId = eventName.hashCode();

        Intent intent = new Intent(Cocos2dxHelper.getActivity(), LocalNotification.class);
        // The intent matches the one built in Create by component and request code, so it refers
        // to the same alarm and can cancel it.
        PendingIntent pintent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pintent == null) {
            bErased = false;
        } else {
            AlarmManager am = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Activity.ALARM_SERVICE);
            am.cancel(pintent);

            SharedPreferences pref = Cocos2dxHelper.getActivity().getSharedPreferences("LOCAL_NOTIFICATIONS", 0);
            String str_ids = pref.getString("notificationIds", "");
            String str_ids_out = "";
            try {
                // With an empty list, the alarm is still cancelled, but the per-event keys are
                // left untouched and false is returned.
                if (str_ids.length() <= 0) {
                    return false;
                }

                // Rebuilds the list without the erased id, e.g. "97,3105,42" with eventId 3105
                // gives "97,42" and sets bErased.
                String[] ary_ids = str_ids.split(",");
                for (int i = 0; i < ary_ids.length; ++i) {
                    int temp_id = Integer.parseInt(ary_ids[i]);
                    if (temp_id != eventId) {
                        if (str_ids_out.length() > 0) {
                            str_ids_out = str_ids_out + ",";
                        }
                        str_ids_out = str_ids_out + ary_ids[i];
                    } else {
                        bErased = true;
                    }
                }
            } catch (Exception e) {
                Editor edit = pref.edit();
                edit.clear();
                edit.commit();
                return false;
            }

            Editor edit = pref.edit();
            edit.putString("notificationIds", str_ids_out);
            edit.remove("eventId" + eventId);
            edit.remove("eventTitle" + eventId);
            edit.remove("eventMessage" + eventId);
            edit.remove("tickerMessage" + eventId);
            edit.remove("fireDate" + eventId);
            edit.remove("badgeNo" + eventId);
            edit.commit();
        }

        return bErased;
    }

    /**
     * The count is stored per activity class through SamsungBadger; zero also triggers an explicit
     * clear.
     */
    public void AndroidNotificationSetAppBadge(int badgeNumber) {
        Activity act = Cocos2dxHelper.getActivity();
        SamsungBadger badger = SamsungBadger.getInstance(act.getApplicationContext());
        badger.setCurrentBadgeCount(act.getClass(), badgeNumber);

        if (badgeNumber == 0)
            AndroidNotificationClearAppBadge();
    }

    /**
     * Reads the count stored under the current activity class.
     */
    public int AndroidNotificationGetAppBadge() {
        Activity act = Cocos2dxHelper.getActivity();
        SamsungBadger badger = SamsungBadger.getInstance(act.getApplicationContext());
        return badger.getCurrentBadgeCount(act.getClass());
    }

    public void AndroidNotificationClearAppBadge() {
        Activity act = Cocos2dxHelper.getActivity();
        SamsungBadger badger = SamsungBadger.getInstance(act.getApplicationContext());
        badger.clearBadgeCount(act.getClass());
    }

    //--------------------------------------------------------------------------------------------------------------------//
    // private methods
    //--------------------------------------------------------------------------------------------------------------------//
    private void RegisterRemoteNotification() {
        Intent intent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), RegistrationIntentService.class);
        Cocos2dxHelper.getActivity().getApplicationContext().startService(intent);
    }

    private void UnregisterRemoteNotification() {
    }

    /**
     * Returns true only when Play services report SUCCESS; on a user-resolvable error it shows the
     * resolution dialog with request code 9000 and still returns false.
     */
    private boolean CheckPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(Cocos2dxHelper.getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Dialog dlg = apiAvailability.getErrorDialog(
                        Cocos2dxHelper.getActivity(), resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dlg.show();
            } else {

                return false;
            }
            return false;
        }

        return true;
    }

    //--------------------------------------------------------------------------------------------------------------------//
    // native methods
    //--------------------------------------------------------------------------------------------------------------------//
    public native static void OnRemoteNotification(String eventName, String eventData, String eventGameID);

    /**
     * Implemented in native code; receives the token from the registration receiver, possibly
     * null.
     */
    static native void SetRemoteNotificationToken(String token);

    static native void OnRegister();

    static native void OnUnregister();

    static native void OnToast(String message);

    //--------------------------------------------------------------------------------------------------------------------//
    // Other classes
    //--------------------------------------------------------------------------------------------------------------------//
    public static class NotificationService extends IntentService {

        public NotificationService() {
            super(NotificationService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {

            // Fixed id for the ongoing foreground notification; stopForeground(true) at the end
            // removes it again.
            int notificationId = 100;

            // The channel is created before building, because both this notification and the later
            // push notification use the "default" channel.
            RegistrationIntentService.createNotificationChannel(this);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default");
            mBuilder.setOngoing(true)
                    .setContentTitle("DrawSomething")
                    .setContentText("Checking Drawings")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("");

            // Run in the foreground while the push is handled
            startForeground(notificationId, mBuilder.build());


            String senderId = intent.getStringExtra("senderId");
            String message, badge;
            Bundle bundle = intent.getBundleExtra("BUNDLE");

            // Without a bundle nothing is shown, and the foreground notification is simply
            // removed.
            if (bundle != null) {
                message = bundle.getString("message");
                badge = bundle.getString("badge");
                this.ShowNotification(message, 0, bundle);
            }
            stopForeground(true);
        }

        private void ShowNotification(String message, int badge, Bundle extra) {
            try {
                Class.forName("com.meldelix.newdst.Main");
            } catch (Exception e) {
                try {
                    Class.forName("com.ixberio.dstpaid.Main");
                } catch (Exception e1) {
                }
            }

            String title = "";
            try {
                // When the bundle has no plain message, text and title come from the "payload"
                // JSON, whose "android" field is itself a JSON string holding "alert" and
                // "subject".
                if (message == null || message.isEmpty()) {
                    Object payloadObj = extra.get("payload");
                    JSONObject payloadJson = new JSONObject(payloadObj.toString());

                    JSONObject androidJson = new JSONObject(payloadJson.getString("android"));
                    message = androidJson.getString("alert");
                    title = androidJson.getString("subject");
                }
            } catch (Exception e) {

            }

            if (title == null || title.isEmpty())
                title = "Draw Something";

            boolean isactive = false;

            // The push is shown only when the activity is not visible or is paused; otherwise
            // nothing is posted.
            if (Cocos2dxHelper.isActivityVisible()) {
                if (!AndroidNotification.paused) {
                    isactive = true;
                }
            }

            Log.v("DstAndroidNotification", "isactive? " + isactive + "");

            String eventName = "";

            if (isactive == false) {
                Context context = this.getApplicationContext();
                // A fixed id of 0 means each new push replaces the previous one in the tray.
                int notifyID = 0;

                PackageManager pm = context.getPackageManager();
                Intent notificationIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Event extras are attached only when both "name" and "data" are present; "gameID"
                // may still be null.
                if (extra.getString("name") != null && extra.getString("data") != null) {
                    String eventData = "";
                    String eventGameID = "";

                    eventName = extra.getString("name");
                    eventData = extra.getString("data");
                    eventGameID = extra.getString("gameID");


                    notificationIntent.putExtra("eventName", eventName);
                    notificationIntent.putExtra("eventData", eventData);
                    notificationIntent.putExtra("eventGameID", eventGameID);
                    // This flag is what SaveLaunchNotification checks when the activity is created
                    // from this notification.
                    notificationIntent.putExtra("fromRemoteNotif", true);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT keeps one shared PendingIntent, so its
                // extras are replaced by those of the latest push.
                PendingIntent penderIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                builder.setContentIntent(penderIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                        .setSmallIcon(R.drawable.icon_notif)
                        .setTicker(message)
                        .setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message);

                Notification n = builder.build();

                notificationManager.notify(notifyID, n);

                // Increment the launcher badge count
                if (Cocos2dxHelper.getActivity() != null) {
                    Activity act = Cocos2dxHelper.getActivity();
                    SamsungBadger badger = SamsungBadger.getInstance(act.getApplicationContext());
                    badger.incrementBadgeCount(act.getClass());
                }

            }

        }
    }
}
