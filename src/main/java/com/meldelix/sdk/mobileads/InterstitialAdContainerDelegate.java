package com.meldelix.sdk.mobileads;

/**
 * Hears a full-screen container's life: created, visible, hidden, destroyed, and the user's
 * close request.
 */
public interface InterstitialAdContainerDelegate {
    void onAdContainerCreated(AdContainer adContainer);

    void onAdContainerVisible(AdContainer adContainer);

    void onAdContainerHidden(AdContainer adContainer);

    void onAdContainerDestroyed(AdContainer adContainer);

    void onUserRequestedClose(AdContainer adContainer);
}
