package com.meldelix.sdk.mobileads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * The SDK's log. Debug, info, verbose and warning lines are written only while logging is
 * enabled; errors are always written. Memory lines also need the memory log.
 */
public class AdLog {
    private static volatile boolean sEnabled = false;
    private static volatile boolean sMemoryLogEnabled = false;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setMemoryLogEnabled(boolean enabled) {
        sMemoryLogEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (sEnabled) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (sEnabled) Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        if (sEnabled) Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        if (sEnabled) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * Logs the message with the device's available memory and the heap in use, in MB.
     */
    public static void m(String tag, String message, Context context) {
        if (sEnabled && sMemoryLogEnabled && context != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            Runtime rt = Runtime.getRuntime();
            Log.i(tag, message + " [availMB=" + (info.availMem >> 20) + ", heapUsedMB="
                    + ((rt.totalMemory() - rt.freeMemory()) >> 20) + "]");
        }
    }
}
