/*
 * Immutable holder for one placement's Amazon values: the placement name, the Amazon app id and
 * UUID, and a width and height.
 */
package com.meldelix.sdk.mobileads.config;

/**
 * One ad placement's Amazon header-bidding settings; the manager keys them by MoPub ad unit.
 */
public class AmazonPrebidConfigData {
    /**
     * Each field is set once in the constructor and read only through its getter.
     */
    private final String mAdPlacementName;
    private final String mAmazonAppId;
    private final String mAmazonUuId;
    private final int mWidth;
    private final int mHeight;

    public AmazonPrebidConfigData(String adPlacementName, String moPubAdUnit, String amazonAppId, String amazonUuId,
                                  int width, int height) {
        mAdPlacementName = adPlacementName;
        mAmazonAppId = amazonAppId;
        mAmazonUuId = amazonUuId;
        mWidth = width;
        mHeight = height;
    }

    public String getAdPlacementName() {
        return mAdPlacementName;
    }

    public String getAmazonAppId() {
        return mAmazonAppId;
    }

    public String getAmazonUuId() {
        return mAmazonUuId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
