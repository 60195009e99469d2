// Stand-in for SafeDK's creative tracking (an SDK-monitoring service, not rebuilt): loads are
// logged and responses pass through unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class CreativeInfoManager {
    public static void onResourceLoaded(String sdkPackage, WebView view, String url) {
        Logger.d("SafeDK: " + sdkPackage + " loaded " + url);
    }

    public static WebResourceResponse onWebViewResponse(String sdkPackage, String url, WebResourceResponse response) {
        return response;
    }
}
