/*
 * The adapter's calls run in order: loadAd builds the video view and hands it to the delegate, the
 * view's callbacks then report load success or failure, and showAd places the view in the
 * container and starts playback. Visibility changes pause and restart playback, and destroyAd
 * stops and detaches the view. Delegate calls are skipped when no delegate is set.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;
import com.meldelix.sdk.mobileads.video.ZAPVideoViewDelegate;

/**
 * Plays a Video line item in an AdsVideoView with the content's progress indicator, and a
 * redirect button (the content's offer text) when the ad has a redirect url. The video's end
 * grants an incentivized ad's reward and allows closing; quartiles and early stops are reported.
 */
class VideoCreativeAdapter extends BaseCreativeAdapter implements ZAPVideoViewDelegate {
    /**
     * Redirect button label used when the content's offer text is null or empty.
     */
    private static final String DEFAULT_CLICK_THROUGH_MESSAGE = "Learn more";

    /**
     * Set by loadAd and cleared by destroyAd, so showAd must follow loadAd.
     */
    private AdsVideoView mVideoView;

    VideoCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService) {
        super(ad, delegate, reportService);
    }

    /** The content's payload must be the video's url. */
    @Override
    public AdValidation validateAd() {
        AdValidation validation = super.validateAd();
        // The URL is checked only when the base checks passed, so an earlier error message is
        // kept.
        if (validation.isValid() && !URLUtil.isValidUrl(mContent.getPayload())) {
            validation.errorMessage = "VIDEO payload is not a valid URL";
        }
        return validation;
    }

    @Override
    public void loadAd(Context context) {
        // With an empty offer text the button reads "Learn more".
        String message = TextUtils.isEmpty(mContent.getOfferText()) ? DEFAULT_CLICK_THROUGH_MESSAGE : mContent.getOfferText();
        // The redirect button is requested only when the ad has a non-empty redirect url.
        mVideoView = new AdsVideoView(context, this, Uri.parse(mContent.getPayload()), mContent.getVideoProgressType(),
                !TextUtils.isEmpty(mAd.getRedirectURL()), message);
        if (mDelegate != null) {
            // The view goes to the delegate at creation; readiness is reported later by
            // onVideoDidLoad.
            mDelegate.onCreatedView(mVideoView, this);
        }
    }

    @Override
    public void showAd(AdContainer container) {
        // Keeping the container marks the ad as shown for onAdVisible.
        mContainer = container;
        mContainer.showAd(mVideoView);
        mVideoView.start();
    }

    @Override
    public View getContent() {
        return mVideoView;
    }

    @Override
    public void cancelLoadAd() {
    }

    @Override
    public void resetCancelFlag() {
    }

    @Override
    public void onAdVisible() {
        // Without a container the ad was never shown, so playback is not started early.
        if (mContainer != null && mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void onAdHidden() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void doExplicitClick() {
        doClick();
    }

    @Override
    public void destroyAd() {
        if (mVideoView != null) {
            mVideoView.stop();
            // The view is removed from whatever parent holds it before the reference is dropped.
            ViewGroup parent = (ViewGroup) mVideoView.getParent();
            if (parent != null) {
                parent.removeView(mVideoView);
            }
            // Clearing the view makes later visibility callbacks and another destroyAd do nothing.
            mVideoView = null;
        }
        super.destroyAd();
    }

    @Override
    public void onVideoDidLoad(ZAPVideoView videoView) {
        if (mDelegate != null) {
            mDelegate.onLoadedAd(this);
        }
    }

    @Override
    public void onVideoFailedToLoad(ZAPVideoView videoView) {
        if (mDelegate != null) {
            mDelegate.onFailedToLoadAd(this, "video failed to load");
        }
    }

    @Override
    public void onVideoDidComplete(ZAPVideoView videoView) {
        if (mDelegate != null) {
            // Only incentivized ads grant the reward, and it comes before closing is allowed.
            if (mAd.isIncentivized()) {
                mDelegate.onIncentivizedAdCredit();
            }
            mDelegate.setCloseAllowed();
        }
    }

    @Override
    public void onRedirectRequested(ZAPVideoView videoView) {
        // A redirect button tap counts as a click, like doExplicitClick.
        doClick();
    }

    @Override
    public void videoReportQuartile(int quartile) {
        mReportService.reportQuartile(mAd, quartile);
    }

    @Override
    public void videoReportStop(long position, long remaining) {
        mReportService.reportStop(mAd, position, remaining);
    }
}
