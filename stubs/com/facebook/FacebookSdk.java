// Stand-in for the Facebook SDK's entry point (a sign-in service, not rebuilt): it is initialised
// once sdkInitialize is called, which its init provider does when the app starts.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
