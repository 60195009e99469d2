package com.ixdenor.analytics.mobile.tracking;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdenor.analytics.mobile.zyn.base.functional.Optional;

/**
 * Finds a WebView within a view hierarchy.
 */
interface WebViewFinder {
    /**
     * Returns an empty Optional when no WebView is found under parent.
     */
    Optional<WebView> findWebView(ViewGroup parent);
}
