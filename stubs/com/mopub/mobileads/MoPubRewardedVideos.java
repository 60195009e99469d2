// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): rewarded videos. A load
// answers on the main thread with onRewardedVideoLoadSuccess, or onRewardedVideoLoadFailure with
// MISSING_AD_UNIT_ID for an empty ad unit, NETWORK_NO_FILL for one named with "nofill"; showing a
// loaded video answers started, completed (the player watched it to the end; the reward is MoPub's)
// and closed, and uses the video up; showing without one answers
// onRewardedVideoPlaybackError(AD_NOT_READY). Requests are logged under the tag "MoPub".
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MoPubRewardedVideos {
    private static final Set<String> sReady = new HashSet<String>();
    private static MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters,
                                         MediationSettings... mediationSettings) {
        Log.d("MoPub", "rewarded video request for " + adUnitId
                + (parameters == null ? "" : " with keywords " + parameters.mKeywords + " for customer " + parameters.mCustomerId));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (sListener != null) sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                if (adUnitId.contains("nofill")) {
                    if (sListener != null) sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
                    return;
                }
                MoPubRewardedVideoManager.sCustomEvents.put(adUnitId,
                        new CustomEventRewardedAd(UUID.randomUUID().toString(), adUnitId));
                sReady.add(adUnitId);
                if (sListener != null) sListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sReady.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId, String customData) {
        Log.d("MoPub", "rewarded video shown for " + adUnitId + " with custom data " + customData);
        final boolean ready = sReady.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (sListener == null) {
                    return;
                }
                if (!ready) {
                    sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.AD_NOT_READY);
                    return;
                }
                sListener.onRewardedVideoStarted(adUnitId);
                sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                sListener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
