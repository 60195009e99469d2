// Stand-in for the AdColony SDK (an ad service, not rebuilt): what hears of zones coming
// and going.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
