/*
 * Checks how DstMainActivity handles launches, routes remote notifications and dispatches activity
 * results. ShadowAndroidNotification records the calls forwarded to the game. PaidPayments lets a
 * test decide whether Payments.onActivityResult consumes a result. Before each test, reset clears
 * the static splash view, the recorded calls and the flag, since all three outlive one activity.
 * The launch tests read the REMOTE_NOTIFICATIONS preferences the activity writes, and the routing
 * test registers handlers on the DstContext singleton before the activity starts.
 */
package com.ixberio.dst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.meldelix.notification.ShadowAndroidNotification;
import com.retiredastronaut.payments.Payments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAndroidNotification.class, DstMainActivityTest.PaidPayments.class})
public class DstMainActivityTest {
    // Extra key the activity checks for a hero-widget launch, sent here as a raw string.
    private static final String HERO = "com.amazon.device.home.extra.HERO_WIDGET_DATA";
    private final List<String> routed = new ArrayList<String>();

    /** Lets a test make the billing stand-in take a result, as a paid purchase would. */
    @Implements(Payments.class)
    public static class PaidPayments {
        /**
         * Static because the shadowed method is static. The last step of
         * resultsAreRoutedByRequestCode shows that when this is true, a result reaches no other
         * handler.
         */
        static boolean handles;

        @Implementation
        public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return handles;
        }
    }

    @Before
    public void reset() {
        // iv is static, so a splash view left by an earlier activity could otherwise satisfy the
        // assertSame below.
        DstMainActivity.iv = null;
        ShadowAndroidNotification.calls.clear();
        PaidPayments.handles = false;
    }

    @Test
    public void launchShowsTheSplashSavesThePushAndPassesLaterOnesOn() {
        Intent push = new Intent().putExtra("eventName", "turn").putExtra("eventData", "42")
                .putExtra("eventGameID", "g7").putExtra("fromRemoteNotif", true);
        DstMainActivity activity = Robolectric.buildActivity(DstMainActivity.class, push).setup().get();
        assertSame(DstMainActivity.iv, activity.m_TopLevel.getChildAt(0));
        // Confirms the splash shows the loadingscreen drawable, not just any ImageView.
        assertEquals(R.drawable.loadingscreen, shadowOf(((ImageView) activity.m_TopLevel.getChildAt(0)).getDrawable()).getCreatedFromResId());
        SharedPreferences prefs = activity.getSharedPreferences("REMOTE_NOTIFICATIONS", 0);
        // The four push extras of the launch intent are copied into the preferences with their
        // types: eventData as a string, fromRemoteNotif as a boolean.
        assertEquals(Arrays.<Object>asList("turn", "42", "g7", true), Arrays.<Object>asList(prefs.getString("eventName", null),
                prefs.getString("eventData", null), prefs.getString("eventGameID", null), prefs.getBoolean("fromRemoteNotif", false)));
        // Leaving the splash empties the top-level container.
        activity.setRegularView();
        assertEquals(0, activity.m_TopLevel.getChildCount());

        // Once the activity is running, pushes go straight to the game. A missing eventGameID
        // appears as null in the forwarded text.
        activity.onNewIntent(new Intent().putExtra("eventName", "gift").putExtra("eventData", "1").putExtra("fromRemoteNotif", true));
        // A hero-widget intent is forwarded as event hero_widget, with empty data and the extra's
        // value as the game id.
        activity.onNewIntent(new Intent().putExtra(HERO, "g9"));
        // This push has no eventData and produces no call, which is why the expected list holds
        // only two entries.
        activity.onNewIntent(new Intent().putExtra("eventName", "gift").putExtra("fromRemoteNotif", true));
        assertEquals(Arrays.asList("OnRemoteNotification gift|1|null", "OnRemoteNotification hero_widget||g9"),
                ShadowAndroidNotification.calls);
    }

    @Test
    public void heroWidgetLaunchIsSavedAndAPlainLaunchClears() {
        DstMainActivity activity = Robolectric.buildActivity(DstMainActivity.class, new Intent().putExtra(HERO, "g9")).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("REMOTE_NOTIFICATIONS", 0);
        assertEquals("hero_widget", prefs.getString("eventName", null));
        assertEquals("g9", prefs.getString("eventGameID", null));
        // A hero-widget launch is saved as event hero_widget with a fromHeroWidget flag.
        assertTrue(prefs.getBoolean("fromHeroWidget", false));

        // A launch with neither push nor hero extras clears every saved key. The preferences are
        // shared by name, so the prefs object from the first activity sees the change.
        Robolectric.buildActivity(DstMainActivity.class).setup();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void resultsAreRoutedByRequestCode() {
        // The three handlers go on the DstContext singleton before the activity is built. Each one
        // records the code or result it receives.
        DstContext.getInstance().setGameHelper(new GameHelper() {
            @Override
            public void onActivityResult(int requestCode, int responseCode, Intent intent) {
                routed.add("games " + requestCode);
            }
        });
        NativeShareHelper share = new NativeShareHelper();
        share.setup(new NativeShareHelper.NativeShareHelperListener() {
            @Override
            public void onNativeShareCallback(boolean result) {
                routed.add("share " + result);
            }
        });
        DstContext.getInstance().setNativeShareHelper(share);
        DstContext.getInstance().setFacebook(new Facebook() {
            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
                routed.add("facebook " + requestCode);
            }
        });
        DstMainActivity activity = Robolectric.buildActivity(DstMainActivity.class).setup().get();
        // Expected routing: 1000 goes to the games helper while Payments declines it, 1002 goes to
        // the share helper as true for RESULT_OK and false otherwise, and 1001 goes to Facebook.
        result(activity, 1000, Activity.RESULT_OK);
        result(activity, 1002, Activity.RESULT_OK);
        result(activity, 1002, Activity.RESULT_CANCELED);
        result(activity, 1001, Activity.RESULT_OK);
        // Once Payments claims the result, the second 1000 reaches no other handler, so routed
        // keeps four entries.
        PaidPayments.handles = true;
        result(activity, 1000, Activity.RESULT_OK);
        assertEquals(Arrays.asList("games 1000", "share true", "share false", "facebook 1001"), routed);
    }

    // Robolectric only delivers a result for a request it saw started. The helper therefore starts
    // a VIEW intent with that code and then answers that same intent.
    private static void result(Activity activity, int requestCode, int resultCode) {
        Intent request = new Intent(Intent.ACTION_VIEW);
        activity.startActivityForResult(request, requestCode);
        shadowOf(activity).receiveResult(request, resultCode, null);
    }
}
