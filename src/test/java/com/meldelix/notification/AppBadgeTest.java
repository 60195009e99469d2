/*
 * Sets, reads and clears the app badge count through AndroidNotification's bridge methods. This
 * happens once the badge provider's install step has run and Main is started. Each read must
 * return the last count set, and both clearing and setting zero read back as zero.
 */
package com.meldelix.notification;

import static org.junit.Assert.assertEquals;

import com.meldelix.newdst.Main;
import com.meldelix.toybox.utils.badging.SamsungBadgeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBadgeTest {
    @Test
    public void badgeIsSetReadAndCleared() throws Exception {
        // Install runs before the activity is built.
        SamsungBadgeProvider.install();
        Robolectric.buildActivity(Main.class).setup();
        AndroidNotification bridge = new AndroidNotification();
        // A fresh badge reads as zero.
        assertEquals(0, bridge.AndroidNotificationGetAppBadge());
        bridge.AndroidNotificationSetAppBadge(3);
        assertEquals(3, bridge.AndroidNotificationGetAppBadge());
        // A new count replaces the old one rather than adding to it: 3 then 5 reads 5.
        bridge.AndroidNotificationSetAppBadge(5);
        assertEquals(5, bridge.AndroidNotificationGetAppBadge());
        bridge.AndroidNotificationClearAppBadge();
        assertEquals(0, bridge.AndroidNotificationGetAppBadge());
        bridge.AndroidNotificationSetAppBadge(2);
        bridge.AndroidNotificationSetAppBadge(0);
        assertEquals(0, bridge.AndroidNotificationGetAppBadge());
    }
}
