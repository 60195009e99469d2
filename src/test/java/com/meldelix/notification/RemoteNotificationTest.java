/*
 * Checks push handling in AndroidNotification, with a shadow recording the engine-side natives.
 * Init starts RegistrationIntentService, whose run passes the instance token to
 * SetRemoteNotificationToken; a token refresh starts that service again. Incoming FCM or GCM
 * messages start AndroidNotification.NotificationService, which the test runs by hand. It shows a
 * notification only while the game is paused, and it puts the push's event into the tap intent for
 * Main. A launch from such an intent hands the event to the engine once.
 */
package com.meldelix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.meldelix.newdst.Main;
import com.meldelix.toybox.utils.badging.SamsungBadgeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidNotification.class)
public class RemoteNotificationTest {
    private Application app;

    @Before
    public void reset() {
        // The recorder list is static, so it is cleared before each test.
        ShadowAndroidNotification.calls.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registrationSendsTheTokenToTheGame() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        new AndroidNotification().Init();
        runRegistration();
        // The token sent must be the one the instance id API returns.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(Collections.singletonList("SetRemoteNotificationToken " + token), ShadowAndroidNotification.calls);

        // onNewToken starts registration again, which gives a second token call.
        Robolectric.buildService(DstFcmListenerService.class).create().get().onNewToken("refreshed");
        runRegistration();
        assertEquals(2, ShadowAndroidNotification.calls.size());
    }

    private void runRegistration() {
        // Robolectric only records started services, so the test takes the intent, runs the
        // service's handler on its own thread, and then drains the looper for any posted work.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushIsShownWithItsEventUnlessTheGameIsInFront() throws Exception {
        SamsungBadgeProvider.install();
        ActivityController<Main> game = Robolectric.buildActivity(Main.class).setup();
        Map<String, String> data = new HashMap<String, String>();
        data.put("message", "Your turn!");
        data.put("name", "turn");
        data.put("data", "42");
        data.put("gameID", "g7");
        DstFcmListenerService fcm = Robolectric.buildService(DstFcmListenerService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("sender", data));
        runNotificationService();
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        // Main is resumed, so the push shows nothing.
        assertEquals(0, nm.size());

        game.pause();
        // Pausing Main sets the static paused flag; only after this does a push produce a
        // notification.
        assertTrue(AndroidNotification.paused);
        fcm.onMessageReceived(new RemoteMessage("sender", data));
        runNotificationService();
        Notification shown = nm.getNotification(0);
        // The data carries no title, so a fixed app title is used.
        assertEquals("Draw Something", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your turn!", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        // The push's name, data and gameID fields travel in the tap intent as eventName, eventData
        // and eventGameID, with fromRemoteNotif set to true.
        assertEquals(Arrays.asList("turn", "42", "g7", true), Arrays.<Object>asList(tap.getStringExtra("eventName"),
                tap.getStringExtra("eventData"), tap.getStringExtra("eventGameID"), tap.getBooleanExtra("fromRemoteNotif", false)));
        // a local notification shown after it does not launch with the push's event
        Robolectric.buildService(LocalNotificationService.class).create().get()
                .onHandleWork(new Intent().putExtra("eventTitle", "Come back"));
        // Index 0 is read again after the local notification, and its tap intent must lack
        // fromRemoteNotif.
        assertFalse(shadowOf(nm.getNotification(0).contentIntent).getSavedIntent().hasExtra("fromRemoteNotif"));

        // GCM, with an empty message: the text and title come from the JSON payload
        Bundle gcm = new Bundle();
        gcm.putString("message", "");
        gcm.putString("payload", "{\"android\":{\"alert\":\"New drawing\",\"subject\":\"Guess it\"}}");
        // With an empty message, the title and text come from subject and alert in the payload's
        // android object.
        Robolectric.buildService(DstGcmListenerService.class).create().get().onMessageReceived("sender", gcm);
        runNotificationService();
        shown = nm.getNotification(0);
        assertEquals("Guess it", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New drawing", shown.extras.getString(Notification.EXTRA_TEXT));
        // Two pushes shown give a badge of two, so the local notification did not add to the
        // count.
        assertEquals(2, new AndroidNotification().AndroidNotificationGetAppBadge());
    }

    private void runNotificationService() {
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built with the intent that started it, and its handler is called
        // directly.
        Robolectric.buildService(AndroidNotification.NotificationService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void launchFromAPushReachesTheGameOnce() {
        Intent tap = new Intent(app, Main.class).putExtra("eventName", "turn").putExtra("eventData", "42")
                .putExtra("eventGameID", "g7").putExtra("fromRemoteNotif", true);
        Robolectric.buildActivity(Main.class, tap).setup();
        AndroidNotification bridge = new AndroidNotification();
        // A launch from a push reads as 2, and that read passes the event to OnRemoteNotification
        // as name|data|gameID. A second read gives 0.
        assertEquals(2, bridge.AndroidNotificationGetLaunchNotification());
        assertEquals(Collections.singletonList("OnRemoteNotification turn|42|g7"), ShadowAndroidNotification.calls);
        assertEquals(0, bridge.AndroidNotificationGetLaunchNotification());

        // a plain launch drops what an earlier launch left
        app.getSharedPreferences("REMOTE_NOTIFICATIONS", 0).edit().putBoolean("fromRemoteNotif", true).commit();
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(0, bridge.AndroidNotificationGetLaunchNotification());
        // A launch without the extras clears the whole REMOTE_NOTIFICATIONS store.
        assertTrue(app.getSharedPreferences("REMOTE_NOTIFICATIONS", 0).getAll().isEmpty());
    }
}
