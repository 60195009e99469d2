/*
 * Adapts the SDK's interstitial ad callbacks onto the ZadeManager, with one manager call per event
 * and the slot id passed as given. Every callback checks the manager for null first, so a delegate
 * built with null ignores events and reports a volume of 0.0f.
 */
package com.meldelix.ds.ads;

import com.meldelix.sdk.mobileads.InterstitialAdDelegate;

public class ZadeInterstitialAdDelegate implements InterstitialAdDelegate {
	
	ZadeManager ZadeManagerInstance;

	public ZadeInterstitialAdDelegate(ZadeManager ZadeManagerInstance) {
		this.ZadeManagerInstance = ZadeManagerInstance;
	}

	@Override
	public void onLoadedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onLoadedInterstitialAd(slotId);
		}
	}

	@Override
	public void onFailedToLoadAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onFailedToLoadInterstitialAd(slotId);
		}
	}

	@Override
	public void onDisplayedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onDisplayedInterstitialAd(slotId);
		}
	}

	@Override
	public void onSkippedAd(String inSlotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onSkippedInterstitialAd(inSlotId);
		}
	}

	@Override
	public void onFailedToDisplayAd(String slotId, boolean continueLoading) {
		if(ZadeManagerInstance != null) {
			// Only the slot id reaches the manager; the continueLoading flag supplied by the SDK
			// is not forwarded.
			ZadeManagerInstance.onFailedToDisplayInterstitialAd(slotId);
		}
	}

	@Override
	public void onDismissedAd(String slotId, boolean creditGranted) {
		if(ZadeManagerInstance != null) {
			// creditGranted is forwarded unchanged alongside the slot id.
			ZadeManagerInstance.onDismissedInterstitialAd(slotId, creditGranted);
		}
	}

	@Override
	public void onClickedAd(String slotId) {
		if(ZadeManagerInstance != null) {
			ZadeManagerInstance.onClickedInterstitialAd(slotId);
		}
	}

	@Override
	public void onFailedMemoryThreshold(String event, String slotId) {
		if(ZadeManagerInstance != null) {
			// Argument order is reversed: the manager takes the slot id first, then the event.
			ZadeManagerInstance.onFailedMemoryThresholdForInterstitialAd(slotId, event);
		}
	}

	@Override
	public float getVolumeForAd(String slotId) {
		if (ZadeManagerInstance != null) {
			return ZadeManagerInstance.getVolumeForInterstitialAd(slotId);
		}
		// Volume falls back to 0.0f when no manager is set.
		return 0.0f;
	}
}
