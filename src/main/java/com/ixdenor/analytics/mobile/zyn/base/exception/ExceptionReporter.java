package com.ixdenor.analytics.mobile.zyn.base.exception;

import android.util.Log;

/**
 * The tracker never lets its own failures reach the app: they are logged here instead.
 */
public final class ExceptionReporter {
    private ExceptionReporter() {
    }

    public static void report(Exception e) {
        Log.e("MoatException", "Tracker failure: " + e, e);
    }
}
