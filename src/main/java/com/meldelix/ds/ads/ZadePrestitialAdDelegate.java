/*
 * Relays the SDK's prestitial ad lifecycle onto matching ZadeManager methods, covering load,
 * display and dismissal as well as skipped loads and memory-threshold failures. Each callback does
 * nothing when the manager reference is null, and in that case the volume callback returns 0.0f.
 */
package com.meldelix.ds.ads;

import com.meldelix.sdk.mobileads.PrestitialAdDelegate;

public class ZadePrestitialAdDelegate implements PrestitialAdDelegate {
	
	ZadeManager ZadeManagerInstance;

	public ZadePrestitialAdDelegate(ZadeManager ZadeManagerInstance) {
		this.ZadeManagerInstance = ZadeManagerInstance;
	}

	@Override
	public void onLoadedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onLoadedPrestitialAd(slotId);
		}
	}

	@Override
	public void onFailedToLoadAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedToLoadPrestitialAd(slotId);
		}
	}

	@Override
	public void onDisplayedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onDisplayedPrestitialAd(slotId);
		}
	}

	@Override
	public void onSkippedAd(String inSlotId) {
		if(ZadeManagerInstance != null) {
			// A skipped ad and a skipped load are separate events: this one goes to
			// onSkippedPrestitialAd, while a skipped load is routed to onSkippedPrestitialAdLoad
			// below.
			ZadeManagerInstance.onSkippedPrestitialAd(inSlotId);
		}
	}

	@Override
	public void onFailedToDisplayAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedToDisplayPrestitialAd(slotId);
		}
	}

	@Override
	public void onDismissedAd(String slotId, boolean creditGranted) {
		if(ZadeManagerInstance != null) {
			// The creditGranted flag passes through unchanged, so the manager receives both the
			// slot and whether the dismissal came with credit.
			ZadeManagerInstance.onDismissedPrestitialAd(slotId, creditGranted);
		}
	}

	@Override
	public float getVolumeForAd(String slotId) {
		if (ZadeManagerInstance != null) {
			return ZadeManagerInstance.getVolumeForPrestitialAd(slotId);
		}
		// 0.0f is returned as the volume when no manager is set.
		return 0.0f;
	}


	@Override
	public void onSkippedAdLoad(String slotId) {
		if (ZadeManagerInstance != null){
			ZadeManagerInstance.onSkippedPrestitialAdLoad(slotId);
		}
	}

	/**
	 * The SDK gives the event before the slot id; the manager takes the zone first.
	 */
	@Override
	public void onFailedMemoryThreshold(String event, String slotId) {
		if (ZadeManagerInstance != null){
			ZadeManagerInstance.onFailedMemoryThresholdForPrestitialAd(slotId, event);
		}
	}

	@Override
	public void onClickedAd(String slotId) {
		if (ZadeManagerInstance != null){
			ZadeManagerInstance.onClickedPrestitialAd(slotId);
		}
	}
}
