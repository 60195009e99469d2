package com.meldelix.sdk.mobileads;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded controllers of a multi-slot interstitial, each once; the one whose creative has the
 * highest priority is shown first, the earliest loaded on a tie.
 */
class PALInterstitialCache {
    private final List<InterstitialController> mLoaded;

    PALInterstitialCache(int capacity) {
        mLoaded = new ArrayList<>(capacity);
    }

    /** Starts loading the controller; its delegate adds it once loaded. */
    void load(InterstitialController controller) {
        controller.precache();
    }

    void add(InterstitialController controller) {
        if (!mLoaded.contains(controller)) {
            mLoaded.add(controller);
        }
    }

    void remove(InterstitialController controller) {
        mLoaded.remove(controller);
    }

    /**
     * @return The controller to show, taken out of the cache, or null when it is empty.
     */
    InterstitialController pop() {
        InterstitialController best = null;
        for (InterstitialController controller : mLoaded) {
            if (best == null || controller.getPriority() > best.getPriority()) {
                best = controller;
            }
        }
        mLoaded.remove(best);
        return best;
    }

    boolean isEmpty() {
        return mLoaded.isEmpty();
    }
}
