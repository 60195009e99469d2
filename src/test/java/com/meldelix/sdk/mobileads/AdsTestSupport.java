package com.meldelix.sdk.mobileads;

import android.view.View;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;

/**
 * Test helper: ends the SDK's session as the end of the app's process would, and finds the view a
 * slot's creative renders in, to which a test delivers the renderer's events.
 */
public class AdsTestSupport {
    /**
     * Ends the session once the background work already handed to the SDK's threads is done; the
     * stored credits and client storage are read again by the next start, as in a new process.
     */
    public static void stopAds() throws InterruptedException {
        Thread.sleep(100);
        if (MeldelixAdsManager.wasStarted()) {
            MeldelixAdsManager.INSTANCE.stop(null);
        }
        SdkServices.resetStatic(PendingCreditStorage.class, "sStorage");
        SdkServices.resetStatic(AdEngineClientStorage.class, "sStorage");
    }

    public static long configVersion() {
        return MeldelixAdsManager.INSTANCE.getAdFactory().getConfiguration().getConfigVersion();
    }

    /**
     * @param ad A BannerView (its creative loading, else the one shown) or a full-screen slot.
     */
    public static View creativeView(Object ad) {
        CreativeAdapter adapter;
        if (ad instanceof BannerView) {
            BannerController controller = (BannerController) ((BannerView) ad).getBannerAd();
            adapter = controller.mQueuedCreativeAdapter != null ? controller.mQueuedCreativeAdapter : controller.mCreativeAdapter;
        } else {
            adapter = ((BaseInterstitialController) ad).mCreativeAdapter;
        }
        return adapter == null ? null : adapter.getContent();
    }
}
