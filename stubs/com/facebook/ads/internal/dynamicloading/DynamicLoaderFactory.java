// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the loader of the SDK's
// code; it is initialised with the app's context, never falls back, and makes plain loaders.
package com.facebook.ads.internal.dynamicloading;

import android.content.Context;

public class DynamicLoaderFactory {
    private static Context applicationContext;

    public static synchronized void initialize(Context context, Object initListener, Object initSettings, boolean fromContentProvider) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static DynamicLoader makeLoader(Context context) {
        return new DynamicLoader();
    }

    public static boolean isFallbackMode() {
        return false;
    }
}
