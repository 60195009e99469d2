/*
 * Starts the two Vungle full-screen ad activities under Robolectric and checks that each one is
 * resumed. It then sends one ACTION_DOWN to each and expects DetectTouchUtils's static touch count
 * to rise by exactly two.
 */
package com.vungle.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VungleActivitiesTest {
    @Test
    public void bothActivitiesStartAndReportTouches() {
        // The count is static, so the test compares the difference from this starting value rather
        // than an absolute number.
        int before = DetectTouchUtils.getTouchCount();
        touch(Robolectric.buildActivity(MraidFullScreenAdActivity.class).setup().get());
        touch(Robolectric.buildActivity(VideoFullScreenAdActivity.class).setup().get());
        assertEquals(before + 2, DetectTouchUtils.getTouchCount());
    }

    private static void touch(Activity activity) {
        assertTrue(activity.isResumed());
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) builds a single press
        // at (10, 10). The final assertion relies on each dispatch being counted exactly once.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
