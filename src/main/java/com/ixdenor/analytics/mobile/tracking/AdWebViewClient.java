/*
 * WebViewClient that passes resource loads and responses through CreativeInfoManager and page
 * finishes through MoatAnalyticsNetworkBridge. It starts display tracking for the owning AdSession
 * the first time a page finishes. handlePageFinished reads and writes the session's
 * trackingStarted flag, view reference, key, partner id and config, then creates and starts a
 * DisplayTracker before starting the session.
 */
package com.ixdenor.analytics.mobile.tracking;

import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.MoatAnalyticsNetworkBridge;
import com.safedk.android.utils.Logger;

import com.ixdenor.analytics.mobile.zyn.base.exception.ExceptionReporter;

class AdWebViewClient extends WebViewClient {

    private final AdSession adSession;

    AdWebViewClient(final AdSession adSession) {
        this.adSession = adSession;
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view,
                url);
        CreativeInfoManager.onResourceLoaded("com.ixdenor.analytics",view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.d("MoatAnalytics|SafeDK: Execution> Lcom/ixdenor/analytics/mobile/zyn/ae;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        MoatAnalyticsNetworkBridge.webViewOnPageFinished(view, url);
        // The real work in handlePageFinished is timed by StartTimeStats under the
        // com.ixdenor.analytics key.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.ixdenor.analytics",
                "Lcom/ixdenor/analytics/mobile/zyn/ae;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // StartTimeStats measures this call under the com.ixdenor.analytics key.
        handlePageFinished(view, url);
        instance.stopMeasure("Lcom/ixdenor/analytics/mobile/zyn/ae;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
    }

    public void handlePageFinished(WebView view, String url) {
        // onPageFinished fires for every page the WebView loads, so this shared flag limits setup
        // to one run per AdSession.
        if (!adSession.trackingStarted) {
            try {
                // The flag is set before the work runs, so a failure below is reported once and is
                // not retried on a later page finish.
                adSession.trackingStarted = true;
                adSession.displayTracker = new DisplayTracker((View) adSession.viewRef.get(), adSession.adKey, true, adSession.partnerId, adSession.config);
                adSession.displayTracker.startTracking();
                adSession.startTracking();
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        final WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
        // The superclass response, which may be null, goes through CreativeInfoManager, and the
        // WebView receives whatever it returns.
        return CreativeInfoManager.onWebViewResponse("com.ixdenor.analytics",url, webResourceResponse);
    }
}
