// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the request parameters of a
// rewarded-video load and the custom event of the video last loaded for each ad unit.
package com.mopub.mobileads;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public class MoPubRewardedVideoManager {
    static final Map<String, CustomEventRewardedAd> sCustomEvents = new HashMap<String, CustomEventRewardedAd>();

    public static CustomEventRewardedAd getCustomEvent(String adUnitId) {
        return sCustomEvents.get(adUnitId);
    }

    public static class RequestParameters {
        final String mKeywords;
        final String mCustomerId;

        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
            mKeywords = keywords;
            mCustomerId = customerId;
        }
    }
}
