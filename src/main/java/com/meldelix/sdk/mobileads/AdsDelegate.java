package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * The game's side of the SDK: session and mediation start-up, and the credits to process.
 */
public interface AdsDelegate {
    void sessionStartSuccessful(String mediatorId, String mediatorName);

    void sessionStartFailure(String message, String error);

    void mediatorSdkInitializationFinished(String mediatorName, String error);

    /**
     * Called on the main thread with a stored credit; the game completes it with the ad engine and
     * reports it processed.
     */
    void processCredit(IncentivizedCredit credit);
}
