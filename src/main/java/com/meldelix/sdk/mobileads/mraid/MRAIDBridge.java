/*
 * Built by its MRAIDWebView; sits between the page and the delegate. handle parses each navigation
 * url, dispatches on its host to the delegate, and writes results back by loading javascript: urls
 * through run. expand, resize and playVideo return booleans, which answer turns into a state
 * change or an "error" event. The internal commands are matched only when the view's internal flag
 * is set; otherwise they reach the unsupported-command error. MRAIDWebView calls onPageLoaded
 * after loading the script, so that mraid._ready is defined when it runs.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.net.Uri;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two ways between an MRAIDWebView's page and its delegate: the page's MRAID calls arrive as
 * navigations to mraid://command?arguments and are passed to the delegate; the page hears its
 * readiness, state changes, refused requests and finished videos through the script's mraid._ready,
 * _setState and _fire.
 */
public class MRAIDBridge {
    private static final String LOG_TAG = MRAIDBridge.class.getSimpleName();
    static final String SCHEME = "mraid";

    private final MRAIDWebView mWebView;
    private final MRAIDDelegate mDelegate;

    MRAIDBridge(MRAIDWebView webView, MRAIDDelegate delegate) {
        mWebView = webView;
        mDelegate = delegate;
    }

    /**
     * Example script:
     * mraid._ready("inline",{"sms":true,"tel":true,"calendar":false,"storePicture":false,"inlineVideo":true}).
     * Any placement but Interstitial counts as "inline", and a null features object sends "{}".
     */
    void onPageLoaded() {
        MRAIDSupportedFeatures features = mDelegate.getSupportedFeatures(mWebView);
        String placementType = mWebView.getPlacementType() == MRAIDWebView.PlacementType.Interstitial ? "interstitial" : "inline";
        run("mraid._ready(" + JSONObject.quote(placementType) + "," + (features == null ? "{}" : features.toJSON()) + ")");
    }

    /**
     * @return True when the url is an MRAID call, which the page must not navigate to.
     */
    boolean handle(String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        String command = uri.getHost();
        // Read on every call, so a change to the view's flag applies to the next command.
        boolean internal = mWebView.isMRAIDInternalEnabled();
        if ("close".equals(command)) {
            mDelegate.close(mWebView);
        } else if ("open".equals(command)) {
            // A missing url parameter reaches the delegate as null.
            mDelegate.openURL(mWebView, uri.getQueryParameter("url"));
        } else if ("openMRAID".equals(command)) {
            mDelegate.openMRAID(mWebView, uri.getQueryParameter("url"));
        } else if ("expand".equals(command)) {
            // On true the page moves to "expanded". On false it receives
            // mraid._fire("error",["expand refused","expand"]) and its state is left unchanged.
            answer(mDelegate.expand(mWebView), "expanded", command);
        } else if ("resize".equals(command)) {
            JSONObject params = new JSONObject();
            // Every query parameter is copied in as a string value. For a repeated name,
            // getQueryParameter returns the first value.
            for (String name : uri.getQueryParameterNames()) {
                put(params, name, uri.getQueryParameter(name));
            }
            answer(mDelegate.resize(mWebView, params, this), "resized", command);
        } else if ("collapse".equals(command)) {
            mDelegate.collapse(mWebView);
            // The state goes to "default" whatever the delegate did. A delegate's collapse cannot
            // refuse.
            setState("default");
        } else if ("useCustomClose".equals(command)) {
            // Anything other than "true" (in any case), including a missing parameter, gives
            // false.
            mDelegate.useCustomClose(mWebView, Boolean.parseBoolean(uri.getQueryParameter("useCustomClose")));
        } else if ("playVideo".equals(command)) {
            boolean playing = mDelegate.playVideo(mWebView, uri.getQueryParameter("url"), new MRAIDDelegate.PlayVideoCallback() {
                @Override
                public void onComplete(boolean completed, String error) {
                    // Fired later, when the delegate reports the end of the video. A null error is
                    // sent as JSON null.
                    fire("videoComplete", new JSONArray().put(completed).put(error == null ? JSONObject.NULL : error));
                }
            });
            // With no state given, success sends nothing and refusal sends "playVideo refused".
            answer(playing, null, command);
        } else if (internal && "credit".equals(command)) {
            mDelegate.credit(mWebView, uri.getQueryParameter("payload"), uri.getQueryParameter("signature"));
        } else if (internal && "report".equals(command)) {
            mDelegate.report(mWebView, uri.getQueryParameter("event"), json(uri.getQueryParameter("params")));
        } else if (internal && "consent".equals(command)) {
            mDelegate.reportAdConsent(json(uri.getQueryParameter("params")));
        } else if (internal && "toast".equals(command)) {
            String length = uri.getQueryParameter("length");
            // Only a string of digits is parsed. A missing length, or one like "-1", gives 0.
            mDelegate.toast(mWebView, uri.getQueryParameter("message"), !TextUtils.isEmpty(length) && TextUtils.isDigitsOnly(length) ? Integer.parseInt(length) : 0);
        } else if (internal && "proceed".equals(command)) {
            mDelegate.proceed(mWebView);
        } else {
            // Also reached by internal commands when the view's internal flag is off. command is
            // null for a url with no host.
            fire("error", new JSONArray().put("unsupported command").put(command));
        }
        // True for every mraid url, so the WebView never tries to navigate to one.
        return true;
    }

    void setState(String state) {
        run("mraid._setState(" + JSONObject.quote(state) + ")");
    }

    private void answer(boolean done, String state, String command) {
        if (!done) {
            fire("error", new JSONArray().put(command + " refused").put(command));
        } else if (state != null) {
            setState(state);
        }
    }

    /**
     * Example: fire("videoComplete", [true, null]) runs mraid._fire("videoComplete",[true,null]).
     */
    private void fire(String event, JSONArray arguments) {
        run("mraid._fire(" + JSONObject.quote(event) + "," + arguments + ")");
    }

    /**
     * A javascript: url runs the script in the current page.
     */
    private void run(String script) {
        mWebView.loadUrl("javascript:" + script);
    }

    /**
     * A missing or malformed parameter string gives an empty object, so report and reportAdConsent
     * never receive null.
     */
    private static JSONObject json(String text) {
        try {
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            AdLog.e(LOG_TAG, "Malformed MRAID parameters: " + text);
            return new JSONObject();
        }
    }

    private static void put(JSONObject json, String name, String value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // names are never null here
        }
    }
}
