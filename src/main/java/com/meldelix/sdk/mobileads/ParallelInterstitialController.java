package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads several InterstitialControllers in parallel and shows loaded ads from a shared cache.
 * Each InterstitialController gets a listener that keeps the cache up to date. If a loaded ad
 * fails to display, the next cached ad is shown.
 */
class ParallelInterstitialController implements InterstitialAd {
    private static final String LOG_TAG = ParallelInterstitialController.class.getSimpleName();
    private List<InterstitialController> interstitialControllers;
    private PALInterstitialCache cache;
    private InterstitialAdDelegate delegate;

    ParallelInterstitialController(List<InterstitialController> interstitialControllers) {
        // The default cache is sized by the number of controllers.
        this(interstitialControllers, new PALInterstitialCache(interstitialControllers.size()));
    }

    ParallelInterstitialController(List<InterstitialController> interstitialControllers, PALInterstitialCache cache) {
        this.interstitialControllers = interstitialControllers;
        this.cache = cache;
        // Listeners are installed here so loads feed the cache even before setDelegate. Events
        // that arrive before a delegate is set are cached but not forwarded.
        addListenersToInterstitialControllers();
    }

    InterstitialAdDelegate getDelegate() {
        return delegate;
    }


    List<InterstitialController> getInterstitialControllers() {
        return interstitialControllers;
    }


    public String getName() {
        // Slot names are joined in list order, e.g. slots "a" and "b" give "a,b". This is the name
        // reported when show finds nothing cached.
        return TextUtils.join(",", getAdSlotNamesFromInterstitialControllers());
    }

    /**
     * Tells each interstitialController to precache.
     */
    @Override
    public void precache() {
        for(InterstitialController controller : interstitialControllers) {
            // Loading goes through the cache rather than calling the controller directly.
            cache.load(controller);
        }
    }

    /**
     * Shows the next loaded interstitial from the cache.
     */
    @Override
    public void show() {
        // pop yields null when nothing is cached. That case is reported with continueLoading
        // false.
        InterstitialController controller = cache.pop();
        if (controller == null) {
            AdLog.w(LOG_TAG, "Failed to display ads because no ads have been loaded");
            if (this.delegate != null) {
                this.delegate.onFailedToDisplayAd(getName(), false);
            }
        } else {
            controller.show();
        }
    }

    @Override
    public void show(boolean precacheOnly) {
        // Only precacheOnly true shows anything. False just logs, and no delegate callback
        // follows.
        if (!precacheOnly) {
            AdLog.w(LOG_TAG, "Showing PAL interstitial ads without precaching is not supported");
        } else {
            show();
        }
    }

    @Override
    public boolean isLoaded() {
        return !cache.isEmpty();
    }

    @Override
    public void destroy() {
        destroyInterstitialControllers();
    }

    @Override
    public void setDelegate(InterstitialAdDelegate delegate) {
        this.delegate = delegate;
        // The delegate is pushed into every controller's listener, after repairing any listener
        // that was replaced from outside.
        addDelegateToInterstitialControllerListeners();
    }

    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        addTargetingParametersToInterstitialControllers(key, value);
    }

    @Override
    public void removeTargetingParameter(String key) {
        removeTargetingParameterInInterstitialControllers(key);
    }

    @Override
    public void removeAllTargetingParameters() {
        removeAllTargetingParametersFromInterstitialControllers();
    }

    @Override
    public void onResumeActivity() {
        AdLog.w(LOG_TAG, "Method onResumeActivity is unsupported");
    }

    @Override
    public void onPauseActivity() {
        AdLog.w(LOG_TAG, "Method onPauseActivity is unsupported");
    }

    @Override
    public String getRequestId() {
        return TextUtils.join(",", getRequestIdFromInterstitialControllers());
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate facebookDelegate) {
        setFacebookDelegateInInterstitialControllers(facebookDelegate);
    }

    @Override
    public String offerImageUrl() {
        List<String> offerImageUrls = getOfferImageUrlFromInterstitialControllers();
        // Controllers without a URL are left out, e.g. "x", null, "y" gives "x,y". The result is
        // null when none has one.
        return offerImageUrls.isEmpty() ? null : TextUtils.join(",", offerImageUrls);
    }

    /**
     * Helper to get AdSlotNames from each interstitial controller.
     */
    private List<String> getAdSlotNamesFromInterstitialControllers() {
        List<String> adSlotNames = new ArrayList<>();

        for (InterstitialController controller : interstitialControllers) {
            adSlotNames.add(controller.getAdSlotName());
        }

        return adSlotNames;
    }

    /**
     * Helper to add a listener to each interstitial controller.
     */
    private void addListenersToInterstitialControllers() {
        for(InterstitialController controller : interstitialControllers) {
            controller.setDelegate(new PALInterstitialListener(controller));
        }
    }

    /**
     * Helper to add a delegate to each interstitial controller's listener.
     */
    private void addDelegateToInterstitialControllerListeners() {
        for(InterstitialController controller : interstitialControllers) {
            updateBadControllerListenerJustInCase(controller);
            // The cast holds because the previous call guarantees a PALInterstitialListener.
            PALInterstitialListener listener = (PALInterstitialListener)controller.getDelegate();
            listener.setDelegate(this.delegate);
        }
    }

    /**
     * If a delegate for an interstitial controller is not PALInterstitialListener, correct its delegate.
     */
    private void updateBadControllerListenerJustInCase(InterstitialController controller) {
        InterstitialAdDelegate controllerListener = controller.getDelegate();
        if (controllerListener == null || delegateIsNotPALInterstitialListener(controllerListener)) {
            // A fresh listener starts with no outer delegate.
            // addDelegateToInterstitialControllerListeners sets it right after this call.
            controller.setDelegate(new PALInterstitialListener(controller));
        }
    }

    /**
     * Returns true if the InterstitialAdDelegate is not a PALInterstitialListener implementation.
     */
    private boolean delegateIsNotPALInterstitialListener(InterstitialAdDelegate adDelegate) {
        return !(adDelegate instanceof PALInterstitialListener);
    }

    /**
     * Helper to destroy all interstitial controllers.
     */
    private void destroyInterstitialControllers() {
        for(InterstitialController controller : interstitialControllers) {
            controller.destroy();
        }
    }

    /**
     * Helper to add targeting parameters to each interstitial controller.
     */
    private void addTargetingParametersToInterstitialControllers(String key, AdTargetingValue value) {
        for(InterstitialController controller : interstitialControllers) {
            controller.addTargetingParameter(key, value);
        }
    }

    /**
     * Helper to remove a targeting parameter from each interstitial controller.
     */
    private void removeTargetingParameterInInterstitialControllers(String key) {
        for(InterstitialController controller : interstitialControllers) {
            controller.removeTargetingParameter(key);
        }
    }

    /**
     * Helper to remove all targeting parameters from each interstitial controller.
     */
    private void removeAllTargetingParametersFromInterstitialControllers() {
        for(InterstitialController controller : interstitialControllers) {
            controller.removeAllTargetingParameters();
        }
    }

    /**
     * Helper to get request ids from each interstitial controller.
     */
    private List<String> getRequestIdFromInterstitialControllers() {
        List<String> requestIds = new ArrayList<>();

        for (InterstitialController controller : interstitialControllers) {
            requestIds.add(controller.getRequestId());
        }

        return requestIds;
    }

    /**
     * Helper to set FB delegates in each interstitial controller.
     */
    private void setFacebookDelegateInInterstitialControllers(FacebookDelegate facebookDelegate) {
        for (InterstitialController controller : interstitialControllers) {
            controller.setFacebookDelegate(facebookDelegate);
        }
    }

    /**
     * Helper to return non-null OfferImageUrls from each interstitial controller.
     */
    private List<String> getOfferImageUrlFromInterstitialControllers() {
        List<String> offerImageUrls = new ArrayList<>();

        for (InterstitialController controller : interstitialControllers) {
            if (controller.offerImageUrl() != null) {
                offerImageUrls.add(controller.offerImageUrl());
            }
        }
        return offerImageUrls;
    }

    /**
     * InterstitialAdDelegate implementation associated with one interstitial controller. In addition to
     * notifying a delegate of events, it keeps the shared cache up to date.
     */
    class PALInterstitialListener implements InterstitialAdDelegate {
        private InterstitialController controller;
        private InterstitialAdDelegate delegate;

        PALInterstitialListener(InterstitialController controller) {
            this.controller = controller;
        }

        public void setDelegate(InterstitialAdDelegate delegate) {
            this.delegate = delegate;
        }

        public InterstitialAdDelegate getDelegate() {
            return delegate;
        }

        @Override
        public void onLoadedAd(String adSlotName) {
            // Cache the loaded controller so it can be shown.
            cache.add(controller);
            if(delegate != null) {
                delegate.onLoadedAd(adSlotName);
            }
        }

        @Override
        public void onFailedToLoadAd(String adSlotName) {
            cache.remove(controller);
            if (delegate != null) {
                delegate.onFailedToLoadAd(adSlotName);
            }
        }

        @Override
        public void onDisplayedAd(String adSlotName) {
            cache.remove(controller);
            if (delegate != null) {
                delegate.onDisplayedAd(adSlotName);
            }
        }

        @Override
        public void onSkippedAd(String adSlotName) {
            cache.remove(controller);
            if(delegate != null) {
                delegate.onSkippedAd(adSlotName);
            }
        }

        @Override
        public void onFailedToDisplayAd(String adSlotName, boolean continueLoading) {
            // The outer delegate is not told about this failure. The retry calls show() again, and
            // it reports onFailedToDisplayAd with the joined names only once the cache is empty.
            // Removing this controller first keeps the retry from picking it again.
            cache.remove(controller);
            // If we failed to display an ad, then continue to try to find a valid ad from cache between
            // all the controllers
            showNextLoadedAd();
        }

        @Override
        public void onDismissedAd(String adSlotName, boolean creditGranted) {
            // A dismissed ad has been shown, so drop it from the cache.
            cache.remove(controller);
            if (delegate != null) {
                delegate.onDismissedAd(adSlotName, creditGranted);
            }
        }

        @Override
        public float getVolumeForAd(String adSlotName) {
            if(delegate != null) {
                return delegate.getVolumeForAd(adSlotName);
            } else {
                // With no delegate the ad plays at volume 0.
                return 0f;
            }
        }

        @Override
        public void onClickedAd(String adSlotName) {
            // A click leaves the cache unchanged.
            if(delegate != null) {
                delegate.onClickedAd(adSlotName);
            }
        }

        @Override
        public void onFailedMemoryThreshold(String memoryInfo, String adSlotName) {
            cache.remove(controller);
            if (delegate != null) {
                delegate.onFailedMemoryThreshold(memoryInfo, adSlotName);
            }
        }

        private void showNextLoadedAd() {
            ParallelInterstitialController.this.show();
        }
    }
}
