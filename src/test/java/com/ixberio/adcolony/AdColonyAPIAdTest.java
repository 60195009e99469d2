/*
 * Runs AdColonyAPIAd inside DstMainActivity, with s3eAdColony's three native callbacks replaced by
 * a shadow that records each call as text in natives. The test reads that list to see which
 * availability and reward calls reached native code, and in what order. natives is cleared before
 * each phase, because it is static and would otherwise keep entries from earlier runs.
 */
package com.ixberio.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixberio.dst.DstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdColonyAPIAdTest.ShadowS3eAdColony.class)
public class AdColonyAPIAdTest {
    /**
     * The list is static because the shadow's methods are static and Robolectric creates the
     * shadow itself.
     */
    static final List<String> natives = new ArrayList<String>();

    @Implements(s3eAdColony.class)
    public static class ShadowS3eAdColony {
        @Implementation
        protected static void onVideoAvailable(int result, String currencyType) {
            natives.add("available " + result + " " + currencyType);
        }

        @Implementation
        protected static void onVideoUnAvailable(int result, String currencyType) {
            natives.add("unavailable " + result + " " + currencyType);
        }

        @Implementation
        protected static void onVideoPlayCompletedSuccess(int amount, String currencyName) {
            natives.add("reward " + amount + " " + currencyName);
        }
    }

    @Test
    public void videosBecomeAvailableAndAWatchedOneRewardsTheGame() {
        natives.clear();
        Robolectric.buildActivity(DstMainActivity.class).setup();
        AdColonyAPIAd ads = AdColonyAPIAd.getInstance();
        ads.configureAdColony();
        // Idling the main looper runs the work queued there; after that, the three available
        // callbacks must have been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[available 0 coins, available 0 bombs, available 0 Word]", natives.toString());
        assertTrue(ads.isADColonyCoinsVideoAvailable() && ads.isADColonyBombsVideoAvailable()
                && ads.isADColonyCategorysVideoAvailable() && ads.isADColonyVideoAvailable());
        assertEquals(10, ads.getADColonyRewardAmount("coins"));
        assertEquals(0, ads.getADColonyRewardAmount("gems"));

        natives.clear();
        ads.playADColonyVideoCoins();
        ads.playAdColonyInterstitialVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one reward line is expected: the coins video reports 10 credits, and the
        // interstitial records nothing.
        assertEquals("[reward 10 credits]", natives.toString());

        ads.onAdColonyAdAvailabilityChange(false, AdColonyAPIAd.ZONEID_BOMBS);
        ads.onAdColonyAdAvailabilityChange(false, AdColonyAPIAd.ZONEID_INT);
        // Only the bombs change reaches native code, and no idle is needed for it; the
        // interstitial zone becomes unavailable without any callback.
        assertEquals("[reward 10 credits, unavailable 0 bombs]", natives.toString());
        assertFalse(ads.isADColonyBombsVideoAvailable() || ads.isADColonyVideoAvailable());
    }
}
