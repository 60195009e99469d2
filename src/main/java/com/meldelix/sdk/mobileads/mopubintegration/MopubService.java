package com.meldelix.sdk.mobileads.mopubintegration;

import android.content.Context;

import com.mopub.mobileads.MeldelixMopubTrackDelegate;
import com.mopub.mobileads.MeldelixMopubTracker;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

/**
 * Only start has an effect; the constructor ignores the configuration and the other lifecycle
 * methods are empty.
 */
public class MopubService implements AdService {
    public MopubService(AdConfiguration configuration) {
    }

    public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfig) {
        // The track callback is set only when MoPub tracing is enabled in the client config (a
        // start without options has it off); start does nothing else.
        if (clientConfig != null && clientConfig.isMopubTracingEnabled()) {
            initGameTrackAdapter();
        }
    }

    public void destroy() {
    }

    public void setAdsDelegate(AdsDelegate adsDelegate) {
    }

    public void pause() {
    }

    public void resume() {
    }

    private void initGameTrackAdapter() {
        safedk_ZyngaMopubTracker_setTrackCallback(new MeldelixMopubTrackDelegate() {
            public void makeTrackCall(String counterName, String kingdom, String phylum, String clazz,
                                      String family, String genus, String species, String milestone) {
                // Forwards all eight fields unchanged and in the same order.
                MeldelixAdsManager.makeTrackCall(counterName, kingdom, phylum, clazz, family, genus, species, milestone);
            }
        });
    }

    // Routes the call through SafeDK, which can disable the SDK and measures the call time.
    public static void safedk_ZyngaMopubTracker_setTrackCallback(MeldelixMopubTrackDelegate trackDelegate) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MeldelixMopubTracker;->setTrackCallback(Lcom/mopub/mobileads/MeldelixMopubTrackDelegate;)V");
        // When the com.mopub SDK is disabled, no callback is registered, so MoPub track calls
        // never reach MeldelixAdsManager.
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MeldelixMopubTracker;->setTrackCallback(Lcom/mopub/mobileads/MeldelixMopubTrackDelegate;)V");
        MeldelixMopubTracker.setTrackCallback(trackDelegate);
        instance.stopMeasure("Lcom/mopub/mobileads/MeldelixMopubTracker;->setTrackCallback(Lcom/mopub/mobileads/MeldelixMopubTrackDelegate;)V");
    }
}
