// Stand-in for the AdColony SDK (an ad service, not rebuilt): a rewarded video ad; a
// played one rewards the reward listeners.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public int getRewardAmount() {
        return AdColony.isConfigured(zoneId) ? AdColony.REWARD_AMOUNT : 0;
    }

    @Override
    void played() {
        AdColonyV4VCReward reward = new AdColonyV4VCReward(true, AdColony.REWARD_NAME, AdColony.REWARD_AMOUNT);
        for (AdColonyV4VCListener rewardListener : AdColony.rewardListeners()) {
            rewardListener.onAdColonyV4VCReward(reward);
        }
    }
}
