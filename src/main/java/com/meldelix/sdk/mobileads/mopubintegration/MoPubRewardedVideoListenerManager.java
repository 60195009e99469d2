/*
 * Keeps one process-wide MoPub rewarded-video listener and sends its callbacks on to
 * MoPubRewardedCreativeAdapter instances, keyed by ad unit id. The first getInstance call creates
 * the singleton and registers it with MoPub. Adapters register and remove themselves by ad unit
 * id, and each callback looks up the adapter for its id; if none is registered, the event is only
 * logged.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.support.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MoPubRewardedVideoListenerManager implements MoPubRewardedVideoListener {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MoPubRewardedVideoListenerManager sInstance;

    private static final String LOG_TAG = MoPubRewardedVideoListenerManager.class.getSimpleName();

    /**
     * Holds at most one adapter per ad unit id. ConcurrentHashMap allows registration and removal
     * while callbacks read it, and it throws NullPointerException for a null ad unit id.
     */
    private Map<String, MoPubRewardedCreativeAdapter> mAdapterMap;

    private MoPubRewardedVideoListenerManager() {
        mAdapterMap = new ConcurrentHashMap<>();

        // MoPub delivers rewarded callbacks here only from the first getInstance call onward. When
        // the SDK is disabled, the wrapper skips registration and no callback arrives.
        safedk_MoPubRewardedVideos_setRewardedVideoListener(this);
    }

    public static MoPubRewardedVideoListenerManager getInstance() {
        if (sInstance == null) {
            synchronized (MoPubRewardedVideoListenerManager.class) {
                if (sInstance == null) {
                    sInstance = new MoPubRewardedVideoListenerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * put replaces any earlier adapter for the id, so the newest registration receives the
     * callbacks.
     */
    public void setCreativeAdapterForAdUnitId(String adUnitId, MoPubRewardedCreativeAdapter creativeAdapter) {
        mAdapterMap.put(adUnitId, creativeAdapter);
    }

    public void removeCreativeAdapterForAdUnitId(String adUnitId, MoPubRewardedCreativeAdapter creativeAdapter) {
        if (mAdapterMap.containsKey(adUnitId)) {
            // The two-argument remove deletes the entry only if it still maps to this adapter, so
            // destroying an older adapter leaves a newer one's entry in place.
            mAdapterMap.remove(adUnitId, creativeAdapter);
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoLoadSuccess");
        // An id with no registered adapter, such as one whose adapter was destroyed, is logged and
        // then dropped.
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        AdLog.e(LOG_TAG, "onRewardedVideoLoadFailure, error code = " + errorCode);
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoLoadFailure(adUnitId, errorCode);
        }
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoStarted");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoStarted(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        AdLog.i(LOG_TAG, "onRewardedVideoPlaybackError");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoPlaybackError(adUnitId, errorCode);
        }
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClicked");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoClicked(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClosed");
        MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
        if (adapter != null) {
            adapter.onRewardedVideoClosed(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        AdLog.d(LOG_TAG, "onRewardedVideoCompleted");
        // One completion can name several ad unit ids; each of them with a registered adapter
        // receives the same reward.
        for (String adUnitId : adUnitIds) {
            MoPubRewardedCreativeAdapter adapter = mAdapterMap.get(adUnitId);
            if (adapter != null) {
                adapter.onRewardedVideoCompleted(adUnitId, reward);
            }
        }
    }

    // SafeDK-instrumented call; skipped when the MoPub SDK is disabled.
    public static void safedk_MoPubRewardedVideos_setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoListener(Lcom/mopub/mobileads/MoPubRewardedVideoListener;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoListener(Lcom/mopub/mobileads/MoPubRewardedVideoListener;)V");
        MoPubRewardedVideos.setRewardedVideoListener(listener);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubRewardedVideos;->setRewardedVideoListener(Lcom/mopub/mobileads/MoPubRewardedVideoListener;)V");
    }

}
