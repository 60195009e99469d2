// Stand-in for SafeDK's touch detection (an SDK-monitoring service, not rebuilt): counts the
// touches that activities report.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    private static int touches;

    public static void activityOnTouch(MotionEvent event) {
        touches++;
    }

    public static int getTouchCount() {
        return touches;
    }
}
