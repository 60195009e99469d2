// Stand-in for Amazon's DTB ad SDK (a header-bidding ad service, not rebuilt): a slot to bid on,
// by size and slot uuid; DTBInterstitialAdSize is a full-screen slot.
package com.amazon.device.ads;

public class DTBAdSize {
    final int mWidth;
    final int mHeight;
    final String mSlotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        mWidth = width;
        mHeight = height;
        mSlotUuid = slotUuid;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
