// Stand-in for SafeDK's own exception reporter (an SDK-monitoring service, not rebuilt): the
// exception goes to the log.
package com.safedk.android.analytics.crashreport;

import com.safedk.android.utils.Logger;

public class ExceptionReporter {
    public void reportException(Throwable error) {
        Logger.e("SafeDK", "SafeDK caught an exception", error);
    }
}
