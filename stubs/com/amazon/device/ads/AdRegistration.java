// Stand-in for Amazon's DTB ad SDK (a header-bidding ad service, not rebuilt): registers the app
// key that bid requests need; logging goes to android.util.Log under the tag "DTB".
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    private static AdRegistration sInstance;
    private static boolean sLogging;
    String mAppKey;

    public static AdRegistration getInstance(String appKey, Context context) {
        if (sInstance == null) {
            sInstance = new AdRegistration();
        }
        sInstance.mAppKey = appKey;
        return sInstance;
    }

    public static void enableLogging(boolean enable) {
        sLogging = enable;
    }

    static AdRegistration current() {
        return sInstance;
    }

    static void log(String message) {
        if (sLogging) Log.d("DTB", message);
    }
}
