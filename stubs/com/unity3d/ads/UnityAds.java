// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): the game's two placements, "video"
// (the default) and "rewardedVideo", wait after initialize and turn ready on the main thread; a
// ready placement plays to completion when shown and then loads its next ad. Showing a placement
// that is not ready reports a show error and an ERROR finish; a bad initialize reports
// INVALID_ARGUMENT. Every answer goes to the listener given to initialize.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.core.log.DeviceLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each placement's state in a static map; every listener answer is posted to the main
 * looper, so it arrives after the calling method returns.
 */
public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum UnityAdsError { NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR }

    private static final String DEFAULT_PLACEMENT = "video";
    private static final Map<String, PlacementState> sPlacements = new LinkedHashMap<String, PlacementState>();
    private static IUnityAdsListener sListener;
    private static boolean sInitialized;
    private static boolean sDebugMode;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        sListener = listener;
        if (activity == null || gameId == null || gameId.isEmpty()) {
            answerError(UnityAdsError.INVALID_ARGUMENT, "initialize needs an activity and a game id");
            return;
        }
        DeviceLog.debug("initialize game " + gameId + (testMode ? " in test mode" : ""));
        sInitialized = true;
        sPlacements.put(DEFAULT_PLACEMENT, PlacementState.WAITING);
        sPlacements.put("rewardedVideo", PlacementState.WAITING);
        for (String placementId : sPlacements.keySet()) {
            fill(placementId);
        }
    }

    public static boolean isReady() {
        return isReady(DEFAULT_PLACEMENT);
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static PlacementState getPlacementState() {
        return getPlacementState(DEFAULT_PLACEMENT);
    }

    public static PlacementState getPlacementState(String placementId) {
        PlacementState state = sPlacements.get(placementId);
        return state == null ? PlacementState.NOT_AVAILABLE : state;
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, final String placementId) {
        if (!sInitialized) {
            answerError(UnityAdsError.NOT_INITIALIZED, "show before initialize");
            return;
        }
        if (!isReady(placementId)) {
            answerError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready");
            answerFinish(placementId, FinishState.ERROR);
            return;
        }
        sPlacements.put(placementId, PlacementState.WAITING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (sListener != null) sListener.onUnityAdsStart(placementId);
            }
        });
        // Unlike the Unity Ads SDK, which opens a full-screen ad, this stub shows nothing and
        // always reports COMPLETED, never SKIPPED.
        answerFinish(placementId, FinishState.COMPLETED);
        fill(placementId);
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static String getVersion() {
        // This stub always gives a fixed string, whereas the SDK reports its version number.
        return "stand-in";
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * This stub always gives true, whereas the SDK checks the device's Android version.
     */
    public static boolean isSupported() {
        return true;
    }

    private static void fill(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                sPlacements.put(placementId, PlacementState.READY);
                if (sListener != null) sListener.onUnityAdsReady(placementId);
            }
        });
    }

    private static void answerFinish(final String placementId, final FinishState state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (sListener != null) sListener.onUnityAdsFinish(placementId, state);
            }
        });
    }

    private static void answerError(final UnityAdsError error, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (sListener != null) sListener.onUnityAdsError(error, message);
            }
        });
    }
}
