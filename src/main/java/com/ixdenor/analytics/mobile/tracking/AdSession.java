package com.ixdenor.analytics.mobile.tracking;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The tracking session of one ad shown in a WebView. It installs its {@link AdWebViewClient};
 * the first finished page starts the session's {@link DisplayTracker}, then the session.
 */
class AdSession {
    final WeakReference<View> viewRef;
    final String adKey;
    final String partnerId;
    final Map<String, String> config;

    /** Set by AdWebViewClient on the first finished page. */
    boolean trackingStarted;
    DisplayTracker displayTracker;
    boolean tracking;

    AdSession(WebView webView, String adKey, String partnerId, Map<String, String> config) {
        this.viewRef = new WeakReference<View>(webView);
        this.adKey = adKey;
        this.partnerId = partnerId;
        this.config = config;
        webView.setWebViewClient(new AdWebViewClient(this));
    }

    void startTracking() {
        tracking = true;
        Log.d("MoatAdSession", "Tracking ad " + adKey + " for " + partnerId);
    }
}
