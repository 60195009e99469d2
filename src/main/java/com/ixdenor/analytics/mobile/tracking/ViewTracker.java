package com.ixdenor.analytics.mobile.tracking;

import android.graphics.Rect;
import android.view.View;

/**
 * Tracks a view and reports its on-screen state.
 */
interface ViewTracker {
    /**
     * Binds this tracker to the given view before it reports.
     */
    void attachTo(final View v);
    boolean isOnScreen();
    boolean isAttached();
    Rect getVisibleRect();
}
