// Stand-in for Amazon's DTB ad SDK (a header-bidding ad service, not rebuilt): a bid request. It
// answers on the main thread: onSuccess with a bid id and the MoPub keywords
// "dtb_bid:<bid id>,dtb_slot:<slot uuid>" for its first size (none for a size with an empty slot
// uuid), or onFailure(REQUEST_ERROR) when no app key was registered with AdRegistration or no size
// was set.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class DTBAdRequest {
    private DTBAdSize[] mSizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        mSizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        final AdRegistration registration = AdRegistration.current();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (registration == null || registration.mAppKey == null || registration.mAppKey.isEmpty()) {
                    callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "no app key registered"));
                } else if (mSizes.length == 0 || mSizes[0] == null) {
                    callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "no ad size set"));
                } else {
                    String bidId = UUID.randomUUID().toString();
                    DTBAdSize size = mSizes[0];
                    AdRegistration.log("bid " + bidId + " for " + size.mWidth + "x" + size.mHeight + " slot " + size.mSlotUuid);
                    callback.onSuccess(new DTBAdResponse(bidId,
                            size.mSlotUuid.isEmpty() ? null : "dtb_bid:" + bidId + ",dtb_slot:" + size.mSlotUuid));
                }
            }
        });
    }
}
