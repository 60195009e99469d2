/*
 * Calls UnityAdsBridge's static entry points after launching Main under Robolectric, while
 * ShadowUnityAdsBridge records the callbacks the bridge sends back. Callbacks arrive only when the
 * test idles the main looper, so readiness and placement state are checked both before and after
 * idle(). The tests cover initialisation, normal, failed, skipped and default-placement shows, and
 * an empty game id.
 */
package com.meldelix.ds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldelix.newdst.Main;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/** The engine's static calls to UnityAdsBridge against the Unity Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUnityAdsBridge.class)
public class UnityAdsBridgeTest {
    @Before
    public void launchGame() {
        // Clearing after setup keeps anything recorded during the launch out of the assertions.
        Robolectric.buildActivity(Main.class).setup();
        ShadowUnityAdsBridge.calls.clear();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper. Callbacks posted by the bridge reach the
        // recorder only at this point.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initialiseShowAndFinish() {
        UnityAdsBridge.UnityAdsInitialize("1234567", "player-7", true);
        assertEquals(3, UnityAdsBridge.UnityAdsGetPlacementState("rewardedVideo"));
        // Before idle() no placement is ready: an empty name gets false here, and rewardedVideo
        // reported state 3 above.
        assertFalse(UnityAdsBridge.UnityAdsIsReady(""));
        idle();
        // Both placements report ready, "video" first and then "rewardedVideo".
        assertEquals(Arrays.asList("ready video", "ready rewardedVideo"), ShadowUnityAdsBridge.calls);
        assertTrue(UnityAdsBridge.UnityAdsIsReady(""));
        // Once ready, the same placement reports state 1 instead of 3.
        assertEquals(1, UnityAdsBridge.UnityAdsGetPlacementState("rewardedVideo"));

        ShadowUnityAdsBridge.calls.clear();
        UnityAdsBridge.UnityAdsShow("rewardedVideo");
        idle();
        // A show sends start, then finish with result 3, then ready again for the same placement.
        assertEquals(Arrays.asList("start rewardedVideo", "finish rewardedVideo 3", "ready rewardedVideo"),
                ShadowUnityAdsBridge.calls);
        // The second argument of UnityAdsInitialize appears in the "UnityAds" log as the player
        // server id.
        assertTrue(ShadowLog.getLogsForTag("UnityAds").toString().contains("player server id player-7"));
    }

    @Test
    public void noGameIdSetsNothingUp() {
        // The listener and user id are static, so they are nulled first; that way the null checks
        // below show this call set nothing.
        UnityAdsBridge.unityAdsListener = null;
        UnityAdsBridge.userID = null;
        UnityAdsBridge.UnityAdsInitialize("", "player-7", false);
        idle();
        assertNull(UnityAdsBridge.unityAdsListener);
        assertNull(UnityAdsBridge.userID);
        assertEquals(Collections.emptyList(), ShadowUnityAdsBridge.calls);
    }

    @Test
    public void failedSkippedAndDefaultShowsAndPlacementStates() {
        UnityAdsBridge.UnityAdsInitialize("1234567", "player-7", false);
        idle();
        ShadowUnityAdsBridge.calls.clear();
        // An unknown placement reports state 5, unlike the 3 and 1 seen for a known one.
        assertEquals(5, UnityAdsBridge.UnityAdsGetPlacementState("unknownPlacement"));

        UnityAdsBridge.UnityAdsShow("unknownPlacement");
        idle();
        // Showing a placement that is not ready gives the error callback first and then finish
        // with result 1.
        assertEquals(Arrays.asList("error placement unknownPlacement is not ready", "finish unknownPlacement 1"),
                ShadowUnityAdsBridge.calls);

        // the player skips the video: the network reports SKIPPED to the bridge's listener
        ShadowUnityAdsBridge.calls.clear();
        // Calling the bridge's listener directly, as the network would, shows that SKIPPED reaches
        // the game as result 2.
        UnityAdsBridge.unityAdsListener.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        assertEquals(Collections.singletonList("finish video 2"), ShadowUnityAdsBridge.calls);

        ShadowUnityAdsBridge.calls.clear();
        // A null placement name is shown as "video", as the recorded calls below confirm.
        UnityAdsBridge.UnityAdsShow(null);
        // Read before idle(), while the show is still queued, a null name reports state 3.
        assertEquals(3, UnityAdsBridge.UnityAdsGetPlacementState(null));
        idle();
        assertEquals(Arrays.asList("start video", "finish video 3", "ready video"), ShadowUnityAdsBridge.calls);
    }
}
