// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): told when MoPub.initializeSdk
// has finished.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
