package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.util.ZMobileAdUtils;

/**
 * A rich creative's page, given as a url or as HTML with its base url, and the MRAID script (the
 * asset mraid.js) that lets the page make its MRAID calls. HTML gets the script in front.
 */
public class MRAIDContent {
    private static final String SCRIPT_ASSET = "mraid.js";

    private final String mUrl;
    private final String mBaseUrl;
    private final String mHtml;
    private final String mScript;

    public MRAIDContent(String url, String baseUrl, String html, Context context) {
        mUrl = url;
        mBaseUrl = baseUrl;
        mScript = ZMobileAdUtils.readAssetTextFile(context, SCRIPT_ASSET);
        mHtml = (html == null || mScript == null) ? html : "<script>" + mScript + "</script>" + html;
    }

    /**
     * An HTML payload is the page itself; any other payload is the page's url.
     */
    public static MRAIDContent createFromAdContent(AdContent adContent, Context context) {
        if (adContent.getPayloadType() == AdContent.PayloadType.HTML) {
            return new MRAIDContent(null, adContent.getPayloadBaseUrl(), adContent.getPayload(), context);
        }
        return new MRAIDContent(adContent.getPayload(), adContent.getPayloadBaseUrl(), null, context);
    }

    String getUrl() {
        return mUrl;
    }

    String getBaseUrl() {
        return mBaseUrl;
    }

    String getHtml() {
        return mHtml;
    }

    String getScript() {
        return mScript;
    }
}
