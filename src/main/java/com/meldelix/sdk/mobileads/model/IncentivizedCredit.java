package com.meldelix.sdk.mobileads.model;

import android.text.TextUtils;

/**
 * A credit earned with a rewarded ad: the ad engine's reward claim and its signature, the
 * provider's payload and signature, how often the game was notified of it, and whether a
 * validation with the ad engine is in progress (not stored).
 */
public class IncentivizedCredit {
    private final String mAdSlotName;
    private final String mImpressionId;
    private final String mRewardClaim;
    private final String mRewardClaimSignature;
    private final String mProviderPayload;
    private final String mProviderPayloadSignature;
    private int mNotificationCount;
    private volatile boolean mExpValidationReqInProgress;

    public IncentivizedCredit(String adSlotName, String rewardClaim, String rewardClaimSignature,
                              String providerPayload, String providerPayloadSignature) {
        this(adSlotName, null, rewardClaim, rewardClaimSignature, providerPayload, providerPayloadSignature);
    }

    public IncentivizedCredit(String adSlotName, String impressionId, String rewardClaim, String rewardClaimSignature,
                              String providerPayload, String providerPayloadSignature) {
        mAdSlotName = adSlotName;
        mImpressionId = impressionId;
        mRewardClaim = rewardClaim;
        mRewardClaimSignature = rewardClaimSignature;
        mProviderPayload = providerPayload;
        mProviderPayloadSignature = providerPayloadSignature;
    }

    public String getAdSlotName() {
        return mAdSlotName;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    public String getRewardClaim() {
        return mRewardClaim;
    }

    public String getRewardClaimSignature() {
        return mRewardClaimSignature;
    }

    public String getProviderPayload() {
        return mProviderPayload;
    }

    public String getProviderPayloadSignature() {
        return mProviderPayloadSignature;
    }

    public synchronized int getNotificationCount() {
        return mNotificationCount;
    }

    public synchronized void setNotificationCount(int notificationCount) {
        mNotificationCount = notificationCount;
    }

    public synchronized void incrementNotificationCount() {
        mNotificationCount++;
    }

    public boolean isExpValidationReqInProgress() {
        return mExpValidationReqInProgress;
    }

    public void setExpValidationReqInProgress(boolean inProgress) {
        mExpValidationReqInProgress = inProgress;
    }

    /**
     * A credit needs its slot and the reward claim.
     */
    public boolean hasRequiredFields() {
        return !TextUtils.isEmpty(mAdSlotName) && !TextUtils.isEmpty(mRewardClaim);
    }
}
