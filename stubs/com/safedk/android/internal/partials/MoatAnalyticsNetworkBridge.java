// Stand-in for SafeDK's network bridge for the viewability tracker (an SDK-monitoring service,
// not rebuilt): page loads are logged.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class MoatAnalyticsNetworkBridge {
    public static void webViewOnPageFinished(WebView view, String url) {
        Logger.d("SafeDK: page finished " + url);
    }
}
