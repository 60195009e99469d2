// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): per-network settings passed
// with a rewarded-video load (none are used).
package com.mopub.common;

public interface MediationSettings {
}
