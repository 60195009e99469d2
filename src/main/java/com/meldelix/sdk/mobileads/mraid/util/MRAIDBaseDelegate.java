/*
 * A base MRAIDDelegate whose void methods do nothing and whose boolean requests return false. The
 * bridge therefore answers expand, resize and playVideo with an "error" event until a subclass
 * overrides them. getSupportedFeatures is the only method that does work: it reports telephony
 * from the device and inline video as on.
 */
package com.meldelix.sdk.mobileads.mraid.util;

import android.view.View;

import com.meldelix.sdk.mobileads.mraid.MRAIDBridge;
import com.meldelix.sdk.mobileads.mraid.MRAIDDelegate;
import com.meldelix.sdk.mobileads.mraid.MRAIDSupportedFeatures;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * An MRAIDDelegate that ignores every call and refuses every request; hosts override what they
 * support.
 */
public abstract class MRAIDBaseDelegate implements MRAIDDelegate {
    @Override
    public void onLoaded(MRAIDWebView view) {}

    @Override
    public void onFailedToLoad(MRAIDWebView view) {}

    @Override
    public MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView view) {
        // A new object on each call, through the one-argument constructor, which turns inline
        // video on.
        return new MRAIDSupportedFeatures(view.getContext());
    }

    @Override
    public void close(MRAIDWebView view) {}

    @Override
    public void openURL(MRAIDWebView view, String url) {}

    @Override
    public void openMRAID(MRAIDWebView view, String url) {}

    /**
     * False makes the bridge fire "expand refused" and leave the page's state unchanged.
     */
    @Override
    public boolean expand(MRAIDWebView view) { return false; }

    @Override
    public void collapse(MRAIDWebView view) {}

    @Override
    public boolean resize(MRAIDWebView view, JSONObject params, MRAIDBridge bridge) { return false; }

    @Override
    public void useCustomClose(MRAIDWebView view, boolean useCustomClose) {}

    /**
     * The callback is never invoked here. The refusal alone makes the bridge fire "playVideo
     * refused".
     */
    @Override
    public boolean playVideo(MRAIDWebView view, String url, PlayVideoCallback callback) { return false; }

    @Override
    public boolean showView(MRAIDWebView view, View customView) { return false; }

    @Override
    public void hideView(MRAIDWebView view, View customView) {}

    @Override
    public void credit(MRAIDWebView view, String payload, String signature) {}

    @Override
    public void report(MRAIDWebView view, String eventType, JSONObject params) {}

    @Override
    public void reportAdConsent(JSONObject params) {}

    @Override
    public void toast(MRAIDWebView view, String message, int length) {}

    @Override
    public void proceed(MRAIDWebView view) {}

    @Override
    public boolean showFacebookRequestDialog(Map<String, String> params, FacebookRequestDialogCallback callback) {
        // False by default, as for every request in this class.
        return false;
    }
}
