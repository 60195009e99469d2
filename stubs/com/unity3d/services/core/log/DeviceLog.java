// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): its log, written to
// android.util.Log under the tag "UnityAds".
package com.unity3d.services.core.log;

import android.util.Log;

public class DeviceLog {
    public static void debug(String message) {
        Log.d("UnityAds", message);
    }
}
