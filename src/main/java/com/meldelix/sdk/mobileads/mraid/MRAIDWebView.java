package com.meldelix.sdk.mobileads.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for a rich (MRAID) creative. Its first page finish or error is reported to the
 * delegate, and then the page's MRAID calls are passed to it through an MRAIDBridge; once loaded,
 * any other navigation the page starts is an url for the delegate to open.
 */
public class MRAIDWebView extends WebView {
    public enum PlacementType {
        Inline, Interstitial
    }

    private final MRAIDDelegate mDelegate;
    private final MRAIDBridge mBridge;
    private PlacementType mPlacementType = PlacementType.Inline;
    private boolean mMRAIDInternalEnabled;
    private boolean mTransparent;
    private boolean mLoadReported;
    private MRAIDContent mContent;

    @SuppressLint("SetJavaScriptEnabled")
    public MRAIDWebView(Context context, MRAIDDelegate delegate) {
        super(context);
        mDelegate = delegate;
        mBridge = new MRAIDBridge(this, delegate);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new MRAIDWebViewClient());
    }

    public void setPlacementType(PlacementType placementType) {
        mPlacementType = placementType;
    }

    PlacementType getPlacementType() {
        return mPlacementType;
    }

    /**
     * Enables the internal MRAID calls: credit, report, consent, toast and proceed.
     */
    public void setMRAIDInternalEnabled(boolean enabled) {
        mMRAIDInternalEnabled = enabled;
    }

    boolean isMRAIDInternalEnabled() {
        return mMRAIDInternalEnabled;
    }

    public void loadMRAIDContent(MRAIDContent content) {
        mContent = content;
        if (content.getHtml() != null) {
            loadDataWithBaseURL(content.getBaseUrl(), content.getHtml(), "text/html", "UTF-8", null);
        } else {
            loadUrl(content.getUrl());
        }
    }

    public void enableTransparentBackground() {
        mTransparent = true;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public boolean isTransparent() {
        return mTransparent;
    }

    private class MRAIDWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mLoadReported) {
                mLoadReported = true;
                // a page loaded by url has no script yet; the script does nothing when present
                if (mContent != null && mContent.getScript() != null) {
                    loadUrl("javascript:" + mContent.getScript());
                }
                mBridge.onPageLoaded();
                mDelegate.onLoaded(MRAIDWebView.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!mLoadReported) {
                mLoadReported = true;
                mDelegate.onFailedToLoad(MRAIDWebView.this);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mBridge.handle(url)) {
                return true;
            }
            if (mLoadReported) {
                mDelegate.openURL(MRAIDWebView.this, url);
                return true;
            }
            return false;
        }
    }
}
