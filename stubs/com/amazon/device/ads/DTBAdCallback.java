// Stand-in for Amazon's DTB ad SDK (a header-bidding ad service, not rebuilt): the answer to a
// bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
