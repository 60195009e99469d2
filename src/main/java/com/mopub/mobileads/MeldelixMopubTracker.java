/*
 * Keeps one process-wide delegate in a static field and forwards every makeTrackCall to it
 * unchanged. The field starts null whether or not the static initializer's SDK check passes,
 * because initTrackCallback only writes null. setTrackCallback replaces any earlier delegate, and
 * passing null turns forwarding off again.
 */
package com.mopub.mobileads;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MeldelixMopubTracker {
    static MeldelixMopubTrackDelegate mTrackCallback;

    // Static state is only initialized when the MoPub SDK is enabled
    static {
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/mobileads/MeldelixMopubTracker;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MeldelixMopubTracker;-><clinit>()V");
            initTrackCallback();
            instance.stopMeasure("Lcom/mopub/mobileads/MeldelixMopubTracker;-><clinit>()V");
        }
    }

    static void initTrackCallback() {
        mTrackCallback = null;
    }

    public static void setTrackCallback(MeldelixMopubTrackDelegate incoming) {
        mTrackCallback = incoming;
    }

    public static void makeTrackCall(String counter, String zkingdom, String zphylum, String zclass, String zfamily,
                                     String zgenus, String zvalue, String zmilestone) {
        // With no delegate set, the call is dropped rather than queued, so calls made before
        // setTrackCallback are lost.
        if(mTrackCallback != null) {
            mTrackCallback.makeTrackCall(counter, zkingdom, zphylum, zclass, zfamily, zgenus, zvalue, zmilestone);
        }
    }
}
