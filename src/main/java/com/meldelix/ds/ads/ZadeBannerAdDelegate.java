/*
 * Forwards each banner ad event from the mobile-ads SDK to the ZadeManager's banner-specific
 * handler, passing the slot id through unchanged. With no manager set, events are dropped and the
 * volume query answers 0.
 */
package com.meldelix.ds.ads;

import com.meldelix.sdk.mobileads.BannerAdDelegate;

public class ZadeBannerAdDelegate implements BannerAdDelegate {
	
	ZadeManager ZadeManagerInstance;

	public ZadeBannerAdDelegate(ZadeManager ZadeManagerInstance) {
		this.ZadeManagerInstance = ZadeManagerInstance;
	}

	@Override
	public void onDisplayedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onDisplayedBannerAd(slotId);
		}
	}

	@Override
	public void onLoadedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onLoadedBannerAd(slotId);
		}
	}

	@Override
	public void onClickedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onClickedBannerAd(slotId);
		}
	}

	@Override
	public void onFailedAd(String slotId) {
		if (ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedBannerAd(slotId);
		}
	}

	@Override
	public void onFailedMemoryThreshold(String event, String slotId) {
		// The SDK passes the event first but the manager takes the slot id first, so the two
		// arguments are swapped here.
		if (ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedMemoryThresholdForBannerAd(slotId, event);
		}
	}

	@Override
	public float getVolumeForExpandedBannerAd(String slotId) {
		if (ZadeManagerInstance != null) {
			return ZadeManagerInstance.getVolumeForExpandedBannerAd(slotId);
		}
		// Zero is the volume fallback when no manager is set.
		return 0;
	}
}
