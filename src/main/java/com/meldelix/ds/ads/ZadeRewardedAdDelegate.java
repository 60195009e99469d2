/*
 * Passes each rewarded ad event from the SDK on to the ZadeManager's rewarded-ad handler for that
 * event, keyed by slot id. Unlike the banner, interstitial and prestitial delegates, it also
 * forwards ad expiry and has no volume callback. With a null manager, every callback does nothing.
 */
package com.meldelix.ds.ads;

import com.meldelix.sdk.mobileads.RewardedAdDelegate;

public class ZadeRewardedAdDelegate implements RewardedAdDelegate {
	
	ZadeManager ZadeManagerInstance;

	public ZadeRewardedAdDelegate(ZadeManager ZadeManagerInstance) {
		this.ZadeManagerInstance = ZadeManagerInstance;
	}

	@Override
	public void onLoadedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onLoadedRewardedAd(slotId);
		}
	}

	@Override
	public void onFailedToLoadAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedToLoadRewardedAd(slotId);
		}
	}

	@Override
	public void onExpiredAd(String slotId) {
		if(ZadeManagerInstance != null) {
			// Expiry is reported separately from a load failure and goes to onExpiredRewardedAd
			// rather than onFailedToLoadRewardedAd.
			ZadeManagerInstance.onExpiredRewardedAd(slotId);
		}
	}

	@Override
	public void onDisplayedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onDisplayedRewardedAd(slotId);
		}
	}

	@Override
	public void onFailedToDisplayAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedToDisplayRewardedAd(slotId);
		}
	}

	@Override
	public void onClickedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onClickedRewardedAd(slotId);
		}
	}

	@Override
	public void onDismissedAd(String slotId, boolean creditGranted) {
		if(ZadeManagerInstance != null) {
			// creditGranted is forwarded unchanged alongside the slot id.
			ZadeManagerInstance.onDismissedRewardedAd(slotId, creditGranted);
		}
	}

	/**
	 * The SDK gives the reason before the slot id; the manager takes the zone first.
	 */
	@Override
	public void onFailedMemoryThreshold(String reason, String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedMemoryThresholdForRewardedAd(slotId, reason);
		}
	}
}
