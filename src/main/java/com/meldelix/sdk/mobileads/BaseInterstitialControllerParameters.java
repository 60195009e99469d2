package com.meldelix.sdk.mobileads;

/**
 * A full-screen controller's parameters: the queue its earned credits go to.
 */
class BaseInterstitialControllerParameters extends BaseAdSlotControllerParameters {
    IncentivizedCreditQueue mIncentivizedCreditQueue;
}
