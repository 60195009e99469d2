// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the errors the stand-ins
// answer with.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID, AD_NOT_READY
}
