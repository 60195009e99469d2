package com.meldelix.sdk.mobileads;

/**
 * A banner controller's parameters: the container its creatives are shown in.
 */
class BannerControllerParameters extends BaseAdSlotControllerParameters {
    AdContainer mAdContainer;
}
