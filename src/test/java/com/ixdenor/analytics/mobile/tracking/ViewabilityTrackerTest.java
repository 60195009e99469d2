/*
 * Tests the tracking package: the queueing proxy, the settings fetch, the WebView search, the
 * lifecycle listener and the ad session. TrackerManager keeps static status, which is reset before
 * each test. It completes the settings fetch asynchronously, so awaitStatusChange polls while
 * draining the main looper. Calls made through a TrackerProxyHandler proxy before the manager is
 * ready are answered at once and replayed on the real tracker afterwards. Callbacks added before
 * readiness are told the outcome once it is known.
 */
package com.ixdenor.analytics.mobile.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityTrackerTest {
    /**
     * Under Robolectric this is the test Application, which CountingApplication replaces in the
     * one test configured with it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();

    @Before
    public void freshTrackerState() {
        TrackerManager.initStaticState();
    }

    /**
     * The fetcher records each URL it is asked for and returns the given settings. A null settings
     * string becomes an empty Optional, which the manager takes as no settings.
     */
    private TrackerManager startManager(final String settings) {
        return new TrackerManager(new Fetcher() {
            public Optional<String> fetch(String url) {
                events.add("fetch " + url);
                return Optional.ofNullable(settings);
            }
        });
    }

    private void awaitStatusChange() throws InterruptedException {
        // Gives up after 500 tries of 10 ms, about five seconds, and leaves the status check to
        // the caller's assertion.
        for (int i = 0; i < 500 && TrackerManager.status == TrackerStatus.INITIAL; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * expired decides whether the manager drops the callback without calling it. The timestamp is
     * always the current time.
     */
    private PendingCallback callback(final String name, final boolean expired) {
        return new PendingCallback() {
            public void onAvailable() {
                events.add(name + " available");
            }

            public void onUnavailable() {
                events.add(name + " unavailable");
            }

            public boolean isExpired() {
                return expired;
            }

            public long getTimestamp() {
                return System.currentTimeMillis();
            }
        };
    }

    @Test
    public void callsAreQueuedUntilReadyThenReplayedOnTheTracker() throws Exception {
        TrackerManager manager = startManager("{\"enabled\":true,\"maxQueueSize\":50}");
        final WebAdTracker real = new WebAdTracker() {
            public boolean startTracking() {
                events.add("start");
                // The real tracker returns false, yet the queued call below still reports true.
                return false;
            }

            public void stopTracking() {
                events.add("stop");
            }
        };
        WebAdTracker tracker = TrackerProxyHandler.create(manager, new Provider<WebAdTracker>() {
            public Optional<WebAdTracker> provideOptional() {
                return Optional.of(real);
            }
        }, new WebAdTrackerMethods());

        // Before settings arrive, the proxy answers true without touching the real tracker and
        // keeps both calls for later.
        assertTrue(tracker.startTracking());
        tracker.stopTracking();
        assertFalse(events.contains("start"));

        awaitStatusChange();
        assertEquals(TrackerStatus.READY, manager.getStatus());
        assertTrue(manager.isEnabled());
        assertEquals(50, manager.getMaxQueueSize());
        // The first event is the settings fetch, with ZYN formatted into SETTINGS_URL. The
        // replayed calls follow it in their original order.
        assertEquals(Collections.singletonList("fetch " + String.format(InitTask.SETTINGS_URL, "ZYN")), events.subList(0, 1));
        assertEquals("[start, stop]", events.subList(1, events.size()).toString());

        // Once the manager is ready, calls go straight to the tracker, so its false comes back.
        assertFalse(tracker.startTracking());
        manager.addCallback(callback("late", false));
        // A callback added after readiness that has not expired is told available at once.
        assertEquals("[start, stop, start, late available]", events.subList(1, events.size()).toString());
    }

    @Test
    public void withoutSettingsWaitingCallbacksAreToldUnavailableAndExpiredOnesDropped() throws Exception {
        TrackerManager manager = startManager(null);
        manager.addCallback(callback("expired", true));
        manager.addCallback(callback("waiting", false));
        awaitStatusChange();
        assertEquals(TrackerStatus.OFF, manager.getStatus());
        assertFalse(manager.isEnabled());
        // With no settings the manager turns OFF. The expired callback is dropped silently and
        // only the waiting one hears unavailable.
        assertEquals("[waiting unavailable]", events.subList(1, events.size()).toString());
    }

    @Test
    public void houndFindsTheOneWebViewAndNoneWhenThereAreSeveral() {
        FrameLayout container = new FrameLayout(context);
        LinearLayout inner = new LinearLayout(context);
        WebView web = new WebView(context);
        container.addView(inner);
        inner.addView(web);
        // A single WebView nested one level down is found through the inner layout.
        assertSame(web, new WebViewHound().findWebView(container).orElse(null));

        inner.addView(new WebView(context));
        // A second WebView makes the search return nothing, whether it sits in the same group or
        // in a sibling branch.
        assertNull(new WebViewHound().findWebView(container).orElse(null));
        LinearLayout deeper = new LinearLayout(context);
        deeper.addView(new WebView(context));
        container.addView(deeper);
        assertNull(new WebViewHound().findWebView(container).orElse(null));
    }

    @Test
    @Config(application = CountingApplication.class)
    public void listenerFollowsItsActivityInTheForegroundAndRegistersOnce() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ActivityLifecycleListener listener = new ActivityLifecycleListener(controller.get(), new NoOpTrackerManager());
        listener.startListening();
        // A second startListening registers no further callback object with the Application.
        listener.startListening();
        assertEquals(1, ((CountingApplication) context).registered);

        // isActive follows the activity: pause makes it false, resume makes it true, and after
        // destroy it stays false.
        controller.pause();
        assertFalse(listener.isActive());
        controller.resume();
        assertTrue(listener.isActive());
        controller.pause().stop().destroy();
        assertFalse(listener.isActive());

        // an Activity with no Application yet is not listened to
        new ActivityLifecycleListener(new Activity(), new NoOpTrackerManager()).startListening();
    }

    @Test
    public void firstFinishedPageStartsDisplayTrackingOnce() {
        WebView web = new WebView(context);
        // Creating the session installs an AdWebViewClient on the WebView, which the next line
        // relies on when casting.
        AdSession session = new AdSession(web, "ad-1", "partner", Collections.singletonMap("zone", "z"));
        AdWebViewClient client = (AdWebViewClient) shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "http://127.0.0.1/ad.html");
        DisplayTracker first = session.displayTracker;
        // The first finished page creates a DisplayTracker bound to this WebView and marks both
        // the tracker and the session as tracking.
        assertTrue(first.tracking && session.tracking);
        assertSame(web, first.viewRef.get());
        client.onPageFinished(web, "http://127.0.0.1/next.html");
        // A later page load keeps the same tracker instead of starting another.
        assertSame(first, session.displayTracker);
    }

    /**
     * Counts only ActivityCallbacks registrations, so callbacks registered by anything else do not
     * change the count. Every callback is still passed on to the real registration.
     */
    public static class CountingApplication extends Application {
        int registered;

        @Override
        public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
            if (callback instanceof ActivityCallbacks) {
                registered++;
            }
            super.registerActivityLifecycleCallbacks(callback);
        }
    }
}
