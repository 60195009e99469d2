package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

/**
 * Keeps earned credits until the game has processed them.
 */
public interface IncentivizedCreditQueue extends AdService {
    void addCredit(IncentivizedCredit credit);

    void onCreditProcessed(IncentivizedCredit credit);
}
