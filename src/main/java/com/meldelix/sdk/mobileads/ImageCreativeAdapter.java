package com.meldelix.sdk.mobileads;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.ZMobileAdUtils;

/**
 * Image Ads use a WebView.  Clicking on the image loads the redirect command url,
 * which is caught in shouldOverrideUrlLoading and matched against the bridge
 * commands, ultimately firing the doClick.
 */
class ImageCreativeAdapter extends BaseCreativeAdapter {

    /** Placement type we use to determine html positioning of this creative */
    enum PlacementType {
        Banner, Interstitial
    }

    /** Javascript Bridge data. */
    interface Bridge {
        String SCHEME = "zyngaads";

        enum Command {
            REDIRECT("redirect");

            Command(String command) {
                mCommand = command;
                mCommandUrl = SCHEME + "://" + command;
            }

            final String mCommand;
            final String mCommandUrl;

            boolean matches(String command) {
                return mCommand.equals(command);
            }
        }
    }

    private final String TOP = "top";
    private final String CENTER = "center";

    private final PlacementType mPlacementType;
    private boolean mFirstLoad;
    private WebAdView mWebView;

    ImageCreativeAdapter(LineItem ad, PlacementType placementType, CreativeAdapterDelegate delegate, AdReportService reportService) {
        super(ad, delegate, reportService);
        mFirstLoad = true;
        mPlacementType = placementType;
    }

    /**
     * Standard validation for all creative types with the added constraint that the content
     * payload must be a valid url.
     *
     * @return validation result.
     */
    @Override
    public AdValidation validateAd() {
        AdValidation validation = super.validateAd();
        if(validation.isValid()) {
            if(!URLUtil.isValidUrl(mContent.getPayload())) {
                validation.errorMessage = "IMAGE payload is not a valid URL";
            }
        }

        return validation;
    }

    /**
     * @return the ad content.
     */
    @Override
    public View getContent() {
        return mWebView;
    }

    /**
     * No implementation.
     */
    @Override
    public void cancelLoadAd() {
    }

    /**
     * No implementation.
     */
    @Override
    public void resetCancelFlag() {
    }

    /**
     * Creates the webview and sets the client,
     * The webview loads the HTML.
     *
     * @param context the activity context.
     */
    @Override
    public void loadAd(Context context) {
        mWebView = new WebAdView(context);
        mDelegate.onCreatedView(mWebView, this);
        mWebView.setScrollingEnabled(false);
        mWebView.setWebViewClient(new ImageCreativeAdapterWebViewClient());

        mWebView.loadHTMLData(mContent.getPayloadBaseUrl(), getHTMLData(context));
    }

    /**
     * Dispatches content to the provided ad container to display.
     *
     * @param container where to dispatch the ad content.
     */
    @Override
    public void showAd(AdContainer container) {
        mContainer = container;
        mContainer.showAd(mWebView);
    }

    /**
     * Cleans up the adapter and the resources it holds.
     */
    @Override
    public void destroyAd() {
        if(mWebView != null) {
            // The WebView is detached from its parent before it is destroyed.
            ViewGroup viewGroup = (ViewGroup) mWebView.getParent();

            if(viewGroup != null) {
                viewGroup.removeView(mWebView);
            }

            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        super.destroyAd();
    }

    /**
     * Resume the web view when the ad becomes visible.
     */
    @TargetApi(11)
    @Override
    public void onAdVisible() {
        // WebView.onResume and onPause exist only from API 11.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * Pause the web view while the ad is hidden.
     */
    @TargetApi(11)
    @Override
    public void onAdHidden() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mWebView != null) {
            mWebView.onPause();
        }
    }

    private String getHTMLData(Context context) {
        String html = ZMobileAdUtils.readAssetTextFile(context, "format.html");
        String verticalPosition;

        // Interstitials are centred vertically; every other placement is aligned to the top.
        if (mPlacementType == PlacementType.Interstitial) {
            verticalPosition = CENTER;
        } else {
            verticalPosition = TOP;
        }

        String [] source = new String[] {"%%IMAGE_URL%%", "%%REDIRECT_URL%%", "%%VERTICAL_POSITION%%"};
        String [] target = new String[] {mContent.getPayload(), Bridge.Command.REDIRECT.mCommandUrl, verticalPosition};

        // Each placeholder in source is replaced by the target at the same index.
        return TextUtils.replace(html, source, target).toString();
    }

    private class ImageCreativeAdapterWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the first page finish or error is reported. A later navigation does not report
            // again, and an error followed by a finish does not also report as loaded.
            if(mFirstLoad && mDelegate != null) {
                mDelegate.onLoadedAd(ImageCreativeAdapter.this);
            }
            mFirstLoad = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if(mFirstLoad && mDelegate != null) {
                mDelegate.onFailedToLoadAd(ImageCreativeAdapter.this, description);
            }
            mFirstLoad = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean processed = false;

            // Any URL with the bridge scheme is consumed, even with an unknown command, so the
            // WebView never tries to load it. Other URLs load normally.
            if (url != null && url.startsWith(Bridge.SCHEME)) {
                Uri uri = Uri.parse(url);
                String command = uri.getHost();

                if(Bridge.Command.REDIRECT.matches(command)) {
                    doClick();
                }

                processed = true;
            }

            return processed;
        }
    }

    @Override
    public void doExplicitClick() { doClick(); }
}
