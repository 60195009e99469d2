package com.meldelix.ds.ads;

import com.meldelix.sdk.mobileads.AdsTrackDelegate;

public class ZadeAdTracker implements AdsTrackDelegate {
	
	public ZadeManager mZadeManager;
	
	public ZadeAdTracker(ZadeManager manager){
		mZadeManager = manager;
	}
	
	@Override
	public void makeTrackCall(String counter, String kingdom, String phylum,
			String clazz, String family, String genus, String value,
			String milestone) {
		// Calls are dropped silently without a manager; the SDK's calls carry no attribute.
		if (mZadeManager != null){
			mZadeManager.logCount(counter, kingdom, phylum, clazz, family, genus, value, null, milestone);
		}
	}
}
