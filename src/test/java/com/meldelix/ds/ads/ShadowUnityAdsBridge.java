/*
 * Robolectric shadow that swaps UnityAdsBridge's four native callbacks for recorders, so
 * UnityAdsBridgeTest can check which callbacks reached the game and in what order.
 */
package com.meldelix.ds.ads;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records the natives UnityAdsBridge sends to the game. */
@Implements(UnityAdsBridge.class)
public class ShadowUnityAdsBridge {
    /**
     * Each entry is the callback's short name followed by its arguments, such as "finish
     * rewardedVideo 3". It is a plain list that UnityAdsBridgeTest clears during setup and between
     * steps.
     */
    public static final List<String> calls = new ArrayList<String>();

    @Implementation protected static void OnAdReadyCallback(String p) { calls.add("ready " + p); }
    @Implementation protected static void OnAdStartCallback(String p) { calls.add("start " + p); }
    @Implementation protected static void OnAdFinishCallback(String p, int result) { calls.add("finish " + p + " " + result); }
    @Implementation protected static void OnAdErrorCallback(String message) { calls.add("error " + message); }
}
