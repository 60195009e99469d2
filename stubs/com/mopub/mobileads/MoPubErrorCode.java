// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the errors the stand-ins
// answer with.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID, NETWORK_NO_FILL, AD_NOT_READY
}
