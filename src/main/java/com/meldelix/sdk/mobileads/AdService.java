package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

/**
 * A part of the SDK with a life cycle: started with the app's context, paused and resumed with
 * the app, and destroyed at the end.
 */
public interface AdService {
    void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfigOptions);

    void pause();

    void resume();

    void destroy();

    void setAdsDelegate(AdsDelegate adsDelegate);
}
