package com.meldelix.sdk.mobileads.mraid;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;

/**
 * The host of an MRAIDWebView: hears its page load and the MRAID calls its creative makes.
 * credit, report, reportAdConsent, toast and proceed reach it only from a view with the internal
 * features enabled.
 */
public interface MRAIDDelegate {
    interface PlayVideoCallback {
        void onComplete(boolean completed, String error);
    }

    interface FacebookRequestDialogCallback {
    }

    void onLoaded(MRAIDWebView view);

    void onFailedToLoad(MRAIDWebView view);

    MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView view);

    void close(MRAIDWebView view);

    void openURL(MRAIDWebView view, String url);

    void openMRAID(MRAIDWebView view, String url);

    boolean expand(MRAIDWebView view);

    void collapse(MRAIDWebView view);

    boolean resize(MRAIDWebView view, JSONObject params, MRAIDBridge bridge);

    void useCustomClose(MRAIDWebView view, boolean useCustomClose);

    boolean playVideo(MRAIDWebView view, String url, PlayVideoCallback callback);

    boolean showView(MRAIDWebView view, View customView);

    void hideView(MRAIDWebView view, View customView);

    void credit(MRAIDWebView view, String payload, String signature);

    void report(MRAIDWebView view, String eventType, JSONObject params);

    void reportAdConsent(JSONObject params);

    void toast(MRAIDWebView view, String message, int length);

    void proceed(MRAIDWebView view);

    boolean showFacebookRequestDialog(Map<String, String> params, FacebookRequestDialogCallback callback);
}
