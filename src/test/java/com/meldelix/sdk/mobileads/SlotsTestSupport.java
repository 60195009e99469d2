package com.meldelix.sdk.mobileads;

import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * Test helper: finds where the SDK renders what a test delivers the renderer's events to.
 */
public class SlotsTestSupport {
    /** The slot of a multi-slot interstitial, as AdsTestSupport.creativeView takes it. */
    public static Object slot(InterstitialAd ad, String slotName) {
        for (InterstitialController controller : ((ParallelInterstitialController) ad).getInterstitialControllers()) {
            if (controller.getAdSlotName().equals(slotName)) {
                return controller;
            }
        }
        throw new AssertionError("no slot " + slotName);
    }

    /** The page of the last stand-in ad load. */
    public static WebView standInPage() throws Exception {
        Object service = field(MeldelixAdsManager.INSTANCE.getAdFactory(), DefaultAdFactory.class, "mStandInLoadService");
        return (WebView) field(service, DefaultAdStandInLoadService.class, "mMRAIDWebView");
    }

    /** Whether a select-ads answer for the slot is kept for its next load. */
    public static boolean cached(String slotName) throws Exception {
        return ((DefaultCacheableAdRemoteService) field(MeldelixAdsManager.INSTANCE.getAdFactory(), DefaultAdFactory.class, "mRemoteService")).mSelectAdsCache.containsKey(slotName);
    }

    /** A private field the type declares, of the given instance. */
    static Object field(Object instance, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }
}
