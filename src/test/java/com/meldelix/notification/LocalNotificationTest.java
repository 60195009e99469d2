/*
 * Checks local notifications end to end. AndroidNotificationCreate stores each notification in the
 * LOCAL_NOTIFICATIONS preferences, keyed by the String.hashCode of its name, and sets an alarm at
 * the given epoch seconds. Firing an alarm enqueues work, which ShadowWorkJobScheduler captures so
 * the test can run LocalNotificationService.onHandleWork itself. The stored ids form a
 * comma-separated string under notificationIds, which is checked after creating, firing, erasing
 * and booting.
 */
package com.meldelix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.meldelix.newdst.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkJobScheduler.class)
public class LocalNotificationTest {
    /**
     * Epoch seconds one hour ahead, fixed when the class loads. Alarms are expected at this value
     * times 1000, in milliseconds.
     */
    private static final long IN_AN_HOUR = System.currentTimeMillis() / 1000 + 3600;
    private Context app;
    private AndroidNotification bridge;

    @Before
    public void startTheGame() {
        // The captured work list is static, so it is emptied before each test.
        ShadowWorkJobScheduler.work.clear();
        Robolectric.buildActivity(Main.class).setup();
        app = RuntimeEnvironment.getApplication();
        bridge = new AndroidNotification();
    }

    @Test
    public void createdNotificationFiresThenLeavesTheStoreAndEraseCancels() {
        bridge.AndroidNotificationCreate("daily", "Come back", "Your turn", "Ticker", IN_AN_HOUR, 3);
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The seconds passed in become the alarm time in milliseconds.
        assertEquals(IN_AN_HOUR * 1000, alarm.triggerAtTime);
        // A single notification leaves one id: the name's hashCode as decimal text, with no comma.
        assertEquals("" + "daily".hashCode(), ids());

        // Firing sends the alarm's pending intent. Idling the looper lets the receiver run and
        // enqueue the work read at index 0.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class).create().get();
        service.onHandleWork(ShadowWorkJobScheduler.work.get(0));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // the channel is made where the notification is built, without push registration first
        assertNotNull(nm.getNotificationChannel("default"));
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("default", shown.getChannelId());
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your turn", shown.extras.getString(Notification.EXTRA_TEXT));
        // The count passed last to Create becomes the notification's number, and the fired id
        // leaves the list, which is now empty.
        assertEquals(3, shown.number);
        assertEquals("", ids());

        bridge.AndroidNotificationCreate("bonus", "t", "m", "k", IN_AN_HOUR, 0);
        // Erase cancels the alarm and deletes the fields stored under the id. A second erase of
        // the same name returns false because nothing is left.
        assertTrue(bridge.AndroidNotificationErase("bonus"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(prefs().contains("eventTitle" + "bonus".hashCode()));
        assertFalse(bridge.AndroidNotificationErase("bonus"));
    }

    @Test
    public void bootReArmsEveryStoredNotificationAtItsTime() {
        // Guards the premise that one stored id is negative, so rearming must read an id that
        // starts with a minus sign.
        assertTrue("weekly".hashCode() < 0);
        bridge.AndroidNotificationCreate("daily", "t", "m", "k", IN_AN_HOUR, 0);
        bridge.AndroidNotificationCreate("weekly", "t", "m", "k", IN_AN_HOUR + 60, 0);
        // Drops the alarms but keeps the preferences, as a reboot would.
        app.getSystemService(AlarmManager.class).cancelAll(); // alarms do not outlive a reboot

        // The boot broadcast must rebuild one alarm per stored id at its stored time, in id-list
        // order.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduledAlarm> rearmed = alarms().getScheduledAlarms();
        assertEquals(2, rearmed.size());
        assertEquals(IN_AN_HOUR * 1000, rearmed.get(0).triggerAtTime);
        assertEquals((IN_AN_HOUR + 60) * 1000, rearmed.get(1).triggerAtTime);
    }

    @Test
    public void removingTheLastIdKeepsTheOthers() {
        bridge.AndroidNotificationCreate("daily", "t", "m", "k", IN_AN_HOUR, 0);
        bridge.AndroidNotificationCreate("weekly", "t", "m", "k", IN_AN_HOUR, 0);
        // Erasing the last id must not leave a trailing comma or drop the first id: the list goes
        // from daily,weekly to daily, then to daily,bonus.
        assertTrue(bridge.AndroidNotificationErase("weekly"));
        bridge.AndroidNotificationCreate("bonus", "t", "m", "k", IN_AN_HOUR, 0);
        assertEquals("daily".hashCode() + "," + "bonus".hashCode(), ids());
        assertTrue(prefs().contains("eventTitle" + "daily".hashCode()));

        // the same when the last one fires
        ScheduledAlarm bonus = null;
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // Each alarm's pending intent uses the name's hashCode as its request code, which
            // picks out the bonus alarm.
            if (shadowOf(a.operation).getRequestCode() == "bonus".hashCode()) bonus = a;
        }
        alarms().fireAlarm(bonus);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the last id removes only that id.
        assertEquals("" + "daily".hashCode(), ids());
        bridge.AndroidNotificationCreate("weekly", "t", "m", "k", IN_AN_HOUR, 0);
        assertEquals("daily".hashCode() + "," + "weekly".hashCode(), ids());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("LOCAL_NOTIFICATIONS", 0);
    }

    private String ids() {
        return prefs().getString("notificationIds", "");
    }
}
