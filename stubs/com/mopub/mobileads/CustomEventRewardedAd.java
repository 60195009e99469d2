// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the network details of the
// rewarded video loaded for an ad unit.
package com.mopub.mobileads;

public class CustomEventRewardedAd {
    private final String mRequestId;
    private final String mAdUnitId;

    CustomEventRewardedAd(String requestId, String adUnitId) {
        mRequestId = requestId;
        mAdUnitId = adUnitId;
    }

    public String getNetworkRequestId() {
        return mRequestId;
    }

    public String getNetworkType() {
        return "MoPub";
    }

    public String getNetworkCreativeId() {
        return "creative-" + mAdUnitId;
    }

    public String getAdGroupId() {
        return "";
    }
}
