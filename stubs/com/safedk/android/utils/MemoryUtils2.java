// Stand-in for SafeDK's memory helper (an SDK-monitoring service, not rebuilt): asks the
// ActivityManager whether the system is low on memory.
package com.safedk.android.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils2 {
    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.lowMemory;
    }
}
