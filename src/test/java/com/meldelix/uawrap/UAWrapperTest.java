/*
 * Tests Tracker and UAWrapper through Adjust and MobileAppTracker. Each of those records every
 * call made on it as a string in its getSent list. freshTracker resets Tracker's statics before
 * each test, and each test compares the full sent lists, so the order and number of calls matter.
 * One test covers the game's path through UAWrapper and the Main activity, one covers the parsing
 * of Tracker.Initialize and its argument checks, and one covers a failed init.
 */
package com.meldelix.uawrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustInstance;
import com.meldelix.newdst.Main;
import com.meldelix.uawrap.UserAcquisition.Tracker;
import com.meldelix.uawrap.UserAcquisition.classes.Parameter;
import com.mobileapptracker.MobileAppTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UAWrapperTest {
    /**
     * These are the id fields every event carries in the first test, where UAWrapper initializes
     * with ZID zid42.
     */
    private static final String IDS = "ZID=zid42, gameID=YOUR_GAME_ID, android_id=droid9";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Tracker keeps its state in statics and has no TearDown: each test starts from the first state. */
    @Before
    public void freshTracker() throws Exception {
        // Each non-final static field of Tracker is reset. Booleans become true when the name ends
        // in "Enabled" and false otherwise, because a primitive field cannot be set to null.
        for (Field field : Tracker.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) field.getName().endsWith("Enabled") : null);
            }
        }
        // The Android id is fixed so that droid9 shows up in both trackers' output.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "droid9");
    }

    /** The game's calls through UAWrapper, the activity's pause/resume, the invite attribution. */
    @Test
    public void theGameTracksThroughTheWrapper() {
        ActivityController<Main> game = Robolectric.buildActivity(Main.class).setup();
        UAWrapper ua = new UAWrapper();
        ua.UAWInitialize("zid42", true);
        ua.OnFTUECompleted();
        ua.OnTrackPurchase("4.99");
        ua.OnRegistration(21);
        ua.OnGameUpdated();
        // Only "4.99" turns into a Purchase event. "free", "0" and the second OnRegistration add
        // nothing to either list.
        ua.OnTrackPurchase("free");
        ua.OnTrackPurchase("0");
        ua.OnRegistration(7);
        // The pause and resume appear at the end of the Adjust list, and as one more session in
        // MobileAppTracker.
        game.pause().resume();

        assertEquals("", ua.GetInvitedPlayerId());
        AdjustAttribution invite = new AdjustAttribution();
        invite.trackerName = "invite";
        invite.clickLabel = "player-77";
        // An attribution whose tracker name is "invite" makes its clickLabel the invited player
        // id.
        Adjust.getDefaultInstance().receiveAttribution(invite);
        assertEquals("player-77", ua.GetInvitedPlayerId());

        // The AppOpen event is sent during init and is the only one that carries UASDKVersion.
        assertEquals(Arrays.asList(
                "create YOUR_ADJUST_APP_TOKEN sandbox VERBOSE buffering=false",
                "resume",
                "event YOUR_APP_OPEN_TOKEN {event_name=AppOpen, " + IDS + ", UASDKVersion=android-0.9.9}",
                "event YOUR_FTUE_COMPLETE_TOKEN {event_name=FTUEComplete, " + IDS + "}",
                "event YOUR_PURCHASE_TOKEN {event_name=Purchase, " + IDS + "} 4.99 USD",
                "event YOUR_REGISTRATION_TOKEN {event_name=Registration, " + IDS + ", registrar=Google Plus}",
                "event YOUR_GAME_UPDATED_TOKEN {event_name=GameUpdated, " + IDS + "}",
                "pause",
                "resume"), Adjust.getDefaultInstance().getSent());
        // MobileAppTracker receives each event's values as a five-slot array, with null for unused
        // slots.
        assertEquals(Arrays.asList(
                "init YOUR_HASOFFERS_ADVERTISER_ID", "userId zid42", "androidId droid9", "session",
                "event AppOpen [android-0.9.9, null, null, null, null]",
                "event FTUEComplete [null, null, null, null, null]",
                "event Purchase [null, null, null, null, null] 4.99 USD",
                "event Registration [Google Plus, null, null, null, null]",
                "event GameUpdated [null, null, null, null, null]",
                "session"), MobileAppTracker.getInstance().getSent());
    }

    /** The "key,value;" init string, the Adjust token looked up by event name, and the revenue rules. */
    @Test
    public void initStringTokensAndRevenue() {
        // Entries are split at ';' and each key from its value at the first comma, so
        // "Adjust_ShareToken,sh,are" gives the token "sh,are". The malformed "no comma" and
        // ",nokey" entries still leave Initialize returning true. The empty FTUE token makes
        // OnFTUECompleted return false below.
        assertTrue(Tracker.Initialize(app, "UA_ZID,z1;UA_GameID,g1;UA_Environment,production;UA_LogLevel,WARNING;"
                + "Adjust_AppToken,app;Adjust_PurchaseToken,buy;Adjust_TutorialCompleteToken,tut;"
                + "Adjust_RegistrationToken,reg;Adjust_GameUpdatedToken,upd;Adjust_EventBuffering,1;"
                + "Adjust_ShareToken,sh,are;no comma;,nokey;Adjust_FTUECompleteToken,;Adjust_AppOpenToken,open"));

        // Adjust receives all six parameters, while MobileAppTracker keeps only v1 to v5.
        Parameter[] six = new Parameter[6];
        for (int i = 0; i < six.length; i++) {
            six[i] = new Parameter("k" + (i + 1), "v" + (i + 1));
        }
        assertTrue(Tracker.TrackCustomEvent("Share", "EUR", 2.5, six));
        // Revenue is sent only when both currency and amount are given. A null currency or a null
        // amount drops the revenue from the event.
        assertTrue(Tracker.TrackCustomEvent("Share", null, 3.0, new Parameter[] {six[0]}));
        assertTrue(Tracker.TrackCustomEvent("Share", "EUR", null, new Parameter[] {six[0]}));
        // An event name with no token fails and sends nothing to Adjust, but MobileAppTracker
        // still records "event Unknown".
        assertFalse(Tracker.TrackCustomEvent("Unknown", null, 0.0, null));
        assertFalse(Tracker.OnFTUECompleted());
        assertTrue(Tracker.TrackPurchase("JPY", 120));
        List<String> refused = new ArrayList<String>();
        // Each call must throw IllegalArgumentException; if one returns normally, fail() ends the
        // test. The messages are collected so they can be compared in order.
        for (Runnable bad : new Runnable[] {
                () -> Tracker.TrackPurchase("USD", 0),
                () -> Tracker.TrackPurchase("", 1),
                () -> Tracker.TrackCustomEvent("", "USD", 1.0, null)}) {
            try {
                bad.run();
                fail();
            } catch (IllegalArgumentException expected) {
                refused.add(expected.getMessage());
            }
        }
        assertEquals(Arrays.asList("Invaild revenue amount", "Currency cannot by empty", "Event name cannot be empty"), refused);

        String ids = "ZID=z1, gameID=g1, android_id=droid9";
        // LogLevel WARNING shows up as WARN, and Adjust_EventBuffering "1" as buffering=true.
        assertEquals(Arrays.asList(
                "create app production WARN buffering=true",
                "resume",
                "event sh,are {event_name=Share, " + ids + ", k1=v1, k2=v2, k3=v3, k4=v4, k5=v5, k6=v6} 2.5 EUR",
                "event sh,are {event_name=Share, " + ids + ", k1=v1}",
                "event sh,are {event_name=Share, " + ids + ", k1=v1}",
                "event buy {event_name=Purchase, " + ids + "} 120.0 JPY"), Adjust.getDefaultInstance().getSent());
        assertEquals(Arrays.asList(
                "init YOUR_HASOFFERS_ADVERTISER_ID", "userId z1", "androidId droid9", "session",
                "event AppOpen [android-0.9.9, null, null, null, null]",
                "event Share [v1, v2, v3, v4, v5] 2.5 EUR",
                "event Share [v1, null, null, null, null]",
                "event Share [v1, null, null, null, null]",
                "event Unknown [null, null, null, null, null]",
                "event FTUEComplete [null, null, null, null, null]",
                "event Purchase [null, null, null, null, null] 120.0 JPY"), MobileAppTracker.getInstance().getSent());
    }

    /** Missing or invalid init values: Initialize reports false, Adjust is left off, and there is one init only. */
    @Test
    public void badInitValuesTakeTheErrorPath() {
        // Before any init, OnFTUECompleted returns false.
        assertFalse(Tracker.OnFTUECompleted());
        AdjustInstance before = Adjust.getDefaultInstance();
        // With UA_GameID missing and the environment set to staging, Initialize returns false,
        // Adjust stays disabled and its default instance is untouched. MobileAppTracker is still
        // set up and sends AppOpen, at index 4.
        assertFalse(Tracker.Initialize(app, "UA_ZID,z1;UA_Environment,staging;Adjust_AppToken,app;"));
        assertFalse(Tracker.GetAdjustEnabled());
        assertSame(before, Adjust.getDefaultInstance());
        assertEquals("event AppOpen [android-0.9.9, null, null, null, null]",
                MobileAppTracker.getInstance().getSent().get(4));
        // A second Initialize also fails, and MobileAppTracker keeps the first userId, z1, so init
        // happens once only.
        assertFalse(Tracker.Initialize(app, "UA_ZID,z2;UA_GameID,g2;"));
        assertEquals("userId z1", MobileAppTracker.getInstance().getSent().get(1));
    }
}
