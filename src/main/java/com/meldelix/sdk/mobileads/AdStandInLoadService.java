package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * Loads the configured stand-in ad in the background.
 */
public interface AdStandInLoadService extends AdService {
    void loadAd(Context context);
}
