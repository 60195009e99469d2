/*
 * loadAd builds the web view, hands it to the delegate before loading the content, and showAd
 * later puts that same view into the container. Load success or failure returns through
 * AdapterMRAIDDelegate. The container kept by showAd carries the close button and the video and
 * custom-view overlays, so those page calls return false or do nothing while none is set.
 * mResized, set by resize or expand and cleared by collapse, blocks rotation. destroyAd stops any
 * video, detaches and destroys the view, then defers to the base class.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDBridge;
import com.meldelix.sdk.mobileads.mraid.MRAIDContent;
import com.meldelix.sdk.mobileads.mraid.MRAIDSupportedFeatures;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.mraid.util.MRAIDBaseDelegate;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;
import com.meldelix.sdk.mobileads.video.ZAPVideoViewDelegate;

import org.json.JSONObject;

/**
 * Shows a rich (MRAID) creative in an MRAIDWebView; the page's MRAID calls reach the slot
 * controller: close, open url, expand, resize and collapse (inline only), custom close, video
 * played over the ad. Content with an opacity below 100 gets a transparent background, so an
 * interstitial shows it in the translucent dialog.
 */
class MRAIDCreativeAdapter extends BaseCreativeAdapter {
    /**
     * Only an inline placement lets resize and expand change the view's size.
     */
    private final MRAIDWebView.PlacementType mPlacementType;
    private final boolean mInternal;
    private MRAIDWebView mWebView;
    /**
     * The single video playing over the ad, or null; hideVideo clears it.
     */
    private ZAPVideoView mVideoView;
    /**
     * Set by the page through useCustomClose.
     */
    private boolean mUseCustomClose;
    /**
     * True from a successful resize or expand until the page collapses.
     */
    private boolean mResized;

    MRAIDCreativeAdapter(LineItem ad, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
                         AdReportService reportService) {
        this(ad, placementType, delegate, reportService, false);
    }

    /**
     * @param internal Whether the page may use the internal MRAID calls.
     */
    MRAIDCreativeAdapter(LineItem ad, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
                         AdReportService reportService, boolean internal) {
        super(ad, delegate, reportService);
        mPlacementType = placementType;
        mInternal = internal;
    }

    @Override
    public void loadAd(Context context) {
        // Page callbacks, load results included, arrive at the inner delegate.
        mWebView = new MRAIDWebView(context, new AdapterMRAIDDelegate());
        mWebView.setPlacementType(mPlacementType);
        mWebView.setMRAIDInternalEnabled(mInternal);
        // For example, opacity 0.8 gives a transparent background, while 1 keeps the default;
        // isAdTranslucent reads the result from the view.
        if (mContent.getOpacity() < 1f) {
            mWebView.enableTransparentBackground();
        }
        if (mDelegate != null) {
            // Announced before the content load starts.
            mDelegate.onCreatedView(mWebView, this);
        }
        mWebView.loadMRAIDContent(MRAIDContent.createFromAdContent(mContent, context));
    }

    @Override
    public void showAd(AdContainer container) {
        // Kept for later overlays and close-button changes.
        mContainer = container;
        mContainer.showAd(mWebView);
    }

    @Override
    public View getContent() {
        return mWebView;
    }

    @Override
    public void cancelLoadAd() {
    }

    @Override
    public void resetCancelFlag() {
    }

    @Override
    public boolean isAdTranslucent() {
        // False before loadAd and after destroyAd, when there is no view.
        return mWebView != null && mWebView.isTransparent();
    }

    /** A resized banner stays until the page collapses it. */
    @Override
    public boolean isSafeToRotate() {
        return !mResized;
    }

    @Override
    public void onAdVisible() {
        // Resumes the page and any video over it; onAdHidden pauses both.
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void onAdHidden() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /** A page using its own close control keeps the container's button hidden. */
    @Override
    public void onCloseAllowedChanged() {
        // Without a container yet, the base class handles it even with custom close on.
        if (mUseCustomClose && mContainer != null) {
            mContainer.hideCloseButton();
        } else {
            super.onCloseAllowedChanged();
        }
    }

    @Override
    public void showToast(String text, int duration) {
        if (mWebView != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(mWebView.getContext(), text, duration).show();
        }
    }

    @Override
    public void doExplicitClick() {
        doClick();
    }

    @Override
    public void destroyAd() {
        // Video first, while mContainer can still remove its overlay.
        hideVideo();
        if (mWebView != null) {
            // The view is removed from its parent before WebView.destroy, which is meant for a
            // detached view.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.destroyAd();
    }

    private void hideVideo() {
        if (mVideoView != null) {
            // Stops playback, removes the overlay when a container exists, and forgets the view,
            // so a second call does nothing.
            mVideoView.stop();
            if (mContainer != null) {
                mContainer.hideOverlay(mVideoView);
            }
            mVideoView = null;
        }
    }

    private class AdapterMRAIDDelegate extends MRAIDBaseDelegate {
        @Override
        public void onLoaded(MRAIDWebView view) {
            if (mDelegate != null) {
                mDelegate.onLoadedAd(MRAIDCreativeAdapter.this);
            }
        }

        @Override
        public void onFailedToLoad(MRAIDWebView view) {
            if (mDelegate != null) {
                mDelegate.onFailedToLoadAd(MRAIDCreativeAdapter.this, "MRAID content failed to load");
            }
        }

        @Override
        public MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView view) {
            return new MRAIDSupportedFeatures(view.getContext());
        }

        @Override
        public void close(MRAIDWebView view) {
            requestClose();
        }

        @Override
        public void openURL(MRAIDWebView view, String url) {
            // An empty url neither opens nor counts as a click, yet the click report below is
            // still sent; onClickedAd follows whatever openURL returns.
            if (mDelegate != null && !TextUtils.isEmpty(url)) {
                mDelegate.openURL(url);
                mDelegate.onClickedAd(MRAIDCreativeAdapter.this);
            }
            mReportService.reportClick(mAd, url);
        }

        @Override
        public void useCustomClose(MRAIDWebView view, boolean useCustomClose) {
            mUseCustomClose = useCustomClose;
            // Applied at once so the close button matches the page's choice.
            onCloseAllowedChanged();
        }

        /** Sizes the inline ad to the page's width and height, in dp. */
        @Override
        public boolean resize(MRAIDWebView view, JSONObject params, MRAIDBridge bridge) {
            int width = params.optInt("width");
            int height = params.optInt("height");
            // Sizes come in dp and must both be positive; 320 by 50 at density 2 becomes 640 by
            // 100 px. A zero or missing size returns false and leaves the view alone.
            return width > 0 && height > 0 && sizeInline(view, toPixels(view, width), toPixels(view, height));
        }

        /** Sizes the inline ad to the whole screen; an interstitial is already. */
        @Override
        public boolean expand(MRAIDWebView view) {
            // The full screen in pixels; an interstitial is refused by sizeInline, its placement
            // not being inline.
            DisplayMetrics screen = view.getResources().getDisplayMetrics();
            return sizeInline(view, screen.widthPixels, screen.heightPixels);
        }

        /** The ad keeps the size, and the slot stops rotating, until the page collapses it. */
        private boolean sizeInline(MRAIDWebView view, int width, int height) {
            // Without layout params the view has no parent layout to size it in.
            if (mPlacementType != MRAIDWebView.PlacementType.Inline || view.getLayoutParams() == null) {
                return false;
            }
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            view.requestLayout();
            // Blocks rotation through isSafeToRotate until collapse.
            mResized = true;
            if (mDelegate != null) {
                mDelegate.onAdResized();
            }
            return true;
        }

        @Override
        public void collapse(MRAIDWebView view) {
            // Undoes only a resize, returning to MATCH_PARENT, not to whatever size the view had
            // before.
            if (mResized && view.getLayoutParams() != null) {
                view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.requestLayout();
                mResized = false;
                if (mDelegate != null) {
                    mDelegate.onAdCollapsed();
                }
            }
        }

        /** Plays the video over the ad; the page hears when it ends. */
        @Override
        public boolean playVideo(MRAIDWebView view, String url, final PlayVideoCallback callback) {
            // The container is needed to show the overlay, and an empty url is refused.
            if (mContainer == null || TextUtils.isEmpty(url)) {
                return false;
            }
            // Only one video at a time: an earlier one is stopped and removed.
            hideVideo();
            mVideoView = new ZAPVideoView(view.getContext(), new ZAPVideoViewDelegate() {
                @Override
                public void onVideoDidLoad(ZAPVideoView videoView) {
                }

                @Override
                public void onVideoFailedToLoad(ZAPVideoView videoView) {
                    // Both end paths remove the video before answering the page: failure with
                    // false and a message, completion with true.
                    hideVideo();
                    callback.onComplete(false, "Video failed to load");
                }

                @Override
                public void onVideoDidComplete(ZAPVideoView videoView) {
                    hideVideo();
                    callback.onComplete(true, null);
                }

                @Override
                public void onRedirectRequested(ZAPVideoView videoView) {
                }

                @Override
                public void videoReportQuartile(int quartile) {
                    mReportService.reportQuartile(mAd, quartile);
                }

                @Override
                public void videoReportStop(long position, long remaining) {
                    mReportService.reportStop(mAd, position, remaining);
                }
            }, Uri.parse(url));
            // Shown as an overlay above the web view and started at once; onAdHidden and
            // onAdVisible pause and restart it.
            mContainer.showAdOverlay(mVideoView);
            mVideoView.start();
            return true;
        }

        @Override
        public boolean showView(MRAIDWebView view, View customView) {
            if (mContainer == null) {
                return false;
            }
            // Centred overlay; hideView removes it again.
            mContainer.showAdOverlayCentred(customView);
            return true;
        }

        @Override
        public void hideView(MRAIDWebView view, View customView) {
            if (mContainer != null) {
                mContainer.hideOverlay(customView);
            }
        }

        @Override
        public void credit(MRAIDWebView view, String payload, String signature) {
            // Payload and signature are not passed on; the delegate only hears that a reward was
            // earned.
            if (mDelegate != null) {
                mDelegate.onIncentivizedAdCredit();
            }
        }

        @Override
        public void report(MRAIDWebView view, String eventType, JSONObject params) {
            mReportService.report(mAd, eventType, params);
        }

        @Override
        public void reportAdConsent(JSONObject params) {
            mReportService.reportConsent(mAd, params);
        }

        @Override
        public void toast(MRAIDWebView view, String message, int length) {
            // Same checks as showToast: no view or empty text shows nothing.
            showToast(message, length);
        }

        @Override
        public void proceed(MRAIDWebView view) {
            if (mDelegate != null) {
                mDelegate.handleSerialW2EProceed();
            }
        }
    }

    private static int toPixels(View view, int dp) {
        // Converts dp to pixels by the screen density, truncated: 50 dp at density 1.5 gives 75.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }
}
