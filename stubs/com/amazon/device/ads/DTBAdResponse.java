// Stand-in for Amazon's DTB ad SDK (a header-bidding ad service, not rebuilt): a won bid, with
// its id and the keywords that carry it to MoPub.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String mBidId;
    private final String mMoPubKeywords;

    DTBAdResponse(String bidId, String moPubKeywords) {
        mBidId = bidId;
        mMoPubKeywords = moPubKeywords;
    }

    public String getBidId() {
        return mBidId;
    }

    public String getMoPubKeywords() {
        return mMoPubKeywords;
    }
}
