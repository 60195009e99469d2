// Stand-in for the AdColony SDK (an ad service, not rebuilt): what gets the rewards.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
