/*
 * Runs the MoPub ad manager against the game's activity under Robolectric. Each test starts from a
 * cleared static manager and a freshly launched activity. The test shows and hides a bottom
 * banner, preloads and shows the interstitial and prestitial, and checks both the banner's layout
 * and the exact sequence of DS-ADS log lines. After the manager is destroyed, it calls the
 * AdManager static entry points and checks that they add no further DS-ADS lines.
 */
package com.meldelix.ds.ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldelix.ds.ads.AdManager;
import com.meldelix.newdst.Main;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The direct MoPub manager on the game's activity, and AdManager's statics. */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdManagerTest {
    /**
     * Activity launched in setup; the banner is looked up in its content view.
     */
    private Main main;

    @Before
    public void launchGame() throws Exception {
        // the manager of an earlier run holds that run's activity
        Field instance = MoPubAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static singleton so getInstance builds a new manager bound to this test's
        // activity.
        instance.set(null, null);
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private static List<String> log(String tag) {
        // Runs queued main-looper work first, so messages posted by the manager are already logged
        // when they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns only the message text, in logging order; the list holds everything logged for
        // the tag so far in this test, not just new lines.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void bannerAtTheBottomAndInterstitialsWithTheGamesAdUnits() {
        MoPubAdManager manager = MoPubAdManager.getInstance();
        // Hiding before any banner exists is expected to produce the first DS-ADS entry asserted
        // below.
        manager.hideBanner();
        manager.showBanner();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The banner is taken to be the last child added to the content view.
        MoPubView banner = (MoPubView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM, layout.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.width);
        // The expected height is 50 dp in pixels, e.g. density 2.0 gives 100 and density 1.5 gives
        // 75.
        assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), layout.height);

        manager.preloadInterstitial();
        manager.preloadPrestitial();
        // containsAll ignores order and any other MoPub lines, unlike the exact DS-ADS check
        // below.
        assertTrue(log("MoPub").containsAll(Arrays.asList("banner request for mopub-banner-phone with keywords null",
                "interstitial request for mopub-interstitial-phone with keywords null for customer null",
                "interstitial request for mopub-prestitial-phone with keywords null for customer null")));
        manager.showInterstitial();
        manager.showPrestitial();
        // The two preloads each log "loaded", then each show logs shown followed by dismissed.
        assertEquals(Arrays.asList("mopub view is null !!!", "banner loaded", "interstitial loaded", "interstitial loaded",
                "interstitial shown", "interstitial dismissed", "interstitial shown", "interstitial dismissed"), log("DS-ADS"));

        manager.hideBanner();
        // Idles so work queued by hideBanner finishes before the parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner.getParent());
        manager.destroy();

        AdManager.showBannerAd();
        AdManager.preloadInterstitialAd();
        AdManager.showInterstitialAd();
        AdManager.preloadPrestitialAd();
        AdManager.showPrestitialAd();
        AdManager.hideBannerAd();
        assertFalse(AdManager.IsShowingAd());
        // The count stays at 8, so none of the static calls after destroy logged to DS-ADS.
        assertEquals(8, log("DS-ADS").size());
    }
}
