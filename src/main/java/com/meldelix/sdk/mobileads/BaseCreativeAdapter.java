/*
 * Abstract base for creative adapters that holds a line item, the content chosen from it, a report
 * service and an optional delegate. The shorter constructors pass null for the missing options and
 * content to the full constructor, which picks content from the ad when none is given. Clicks open
 * the ad's redirect URL through the delegate and are then reported. Close requests and
 * close-button changes also go through the delegate, and destroyAd clears it, so those delegate
 * calls stop afterwards. Many interface methods here are no-ops or return fixed values for
 * subclasses to override.
 */
package com.meldelix.sdk.mobileads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

/**
 * Base class for all creative adapter implementations.
 *
 */
public abstract class BaseCreativeAdapter implements CreativeAdapter {
    private static final String AD_NETWORK_TYPE_MELDELIX = "Meldelix";

    /**
     * Container set by subclasses; close-button updates are skipped while it is null.
     */
    protected AdContainer mContainer;
    /**
     * Cleared by destroyAd, so every use checks it for null first.
     */
    @Nullable
    protected CreativeAdapterDelegate mDelegate;

    protected LineItem mAd;
    protected final AdContent mContent;
    protected final AdReportService mReportService;
    protected final ClientConfigOptions mClientConfigOptions;

    protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate,
                                  AdReportService reportService) {
        // Passing null content makes the full constructor select content from the ad.
        this(ad, delegate, reportService, null);
    }

    protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate,
                                  AdReportService reportService, AdContent adContent) {
        // Client config options are only set when the five-argument constructor is called
        // directly.
        this(ad, delegate, reportService, null, adContent);
    }

    /**
     * Construct a creative adapter with the given ad; if no content is given, it is
     * selected from the ad.
     *
     * @param ad The line item
     */
    protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate,
                                  AdReportService reportService,
                                  ClientConfigOptions options, AdContent adContent) {
        mDelegate = delegate;

        mAd = ad;

        if (adContent == null) {
            // selectAdContent reads mAd, so mAd must be assigned first and must be non-null on
            // this path.
            mContent = selectAdContent();
        } else {
            mContent = adContent;
        }

        mReportService = reportService;
        mClientConfigOptions = options;
    }

    CreativeAdapterDelegate getDelegate() {
        return mDelegate;
    }

    /***
    * Opens the ad's redirect URL, if any, and reports the click.
    */
    protected void doClick() {
        String redirectUrl = mAd.getRedirectURL();
        // Only notify the delegate when there is a URL to open
        if (!TextUtils.isEmpty(redirectUrl) && mDelegate != null) {
            mDelegate.openURL(redirectUrl);
            mDelegate.onClickedAd(this);
        }
        // The click is reported in every case, even when the URL is empty or the delegate is gone.
        mReportService.reportClick(mAd, redirectUrl);
    }

    @Override
    public View getContent() {
        return null;
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public void showDirectAd() {

    }

    @Override
    public boolean isSafeToRotate() {
        return true;
    }

    @Override
    public boolean isSafeToReuse() {
        return false;
    }

    @Override
    public void onReusedAd(LineItem newAd) {
    }

    /**
     * Selects the first CONTENT or THIRDPARTY content of the ad.
     *
     * @return The content instance, or null if none matches
     */
    protected AdContent selectAdContent() {
        AdContent content = null;

        // select the ad content from the list
        for (AdContent candidate : mAd.getAdContents()) {
            AdContent.ContentClass contentClass = candidate.getContentClass();
            // The first match in list order wins: for contents classed [other, THIRDPARTY,
            // CONTENT], the THIRDPARTY one is chosen. Calling equals on the constant means a null
            // content class simply fails to match.
            if (AdContent.ContentClass.CONTENT.equals(contentClass) ||
                    AdContent.ContentClass.THIRDPARTY.equals(contentClass)) {
                content = candidate;
                break;
            }
        }

        return content;
    }

    @Override
    public void onCloseAllowedChanged() {
        // Shows or hides the container's close button according to the delegate.
        if (mContainer != null && mDelegate != null) {
            // The delegate decides on each call; nothing about the button state is stored here.
            if (mDelegate.isCloseAllowed()) {
                mContainer.showCloseButton();
            } else {
                mContainer.hideCloseButton();
            }
        }
    }

    @Override
    public void requestClose() {
        if (mDelegate != null) {
            mDelegate.onCreativeAdapterRequestClose(this);
        }
    }

    @Override
    public void destroyAd() {
        // Later calls to doClick still report the click, but delegate callbacks are skipped.
        mDelegate = null;
    }

    /**
     * Builds a dialog asking the user to confirm dismissing the ad, using the localized
     * texts of the line item when available.
     */
    protected static AlertDialog getConfirmDismissDialog(Context context, LineItem ad,
                                                         DialogInterface.OnClickListener stopListener,
                                                         DialogInterface.OnClickListener resumeListener) {
        Map<String, String> localizationMap = ad.getWatchToEarnLocalizationMap();

        String message = null;
        // A key that is present but mapped to null also falls back to the default text below.
        if (localizationMap != null && localizationMap.containsKey("confirmDismissMessage")) {
            message = localizationMap.get("confirmDismissMessage");
        }
        if (message == null) {
            message = "Are you sure you want to exit? You won't get the reward.";
        }

        String stopText = null;
        if (localizationMap != null && localizationMap.containsKey("confirmDismissStopButton")) {
            stopText = localizationMap.get("confirmDismissStopButton");
        }
        if (stopText == null) {
            stopText = "Yes";
        }

        String resumeText = null;
        if (localizationMap != null && localizationMap.containsKey("confirmDismissResumeButton")) {
            resumeText = localizationMap.get("confirmDismissResumeButton");
        }
        if (resumeText == null) {
            resumeText = "No";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The positive button runs the stop listener and the negative button runs the resume
        // listener.
        builder.setPositiveButton(stopText, stopListener);
        builder.setNegativeButton(resumeText, resumeListener);
        return builder.create();
    }

    @Override
    public void onCallerActivityResume() { }

    @Override
    public void onCallerActivityPause() {

    }

    @Override
    public AdValidation validateAd() {
        AdValidation ret = new AdValidation();
        // A validation with no error message set counts as passing; the only failure here is
        // missing content.
        if (mContent == null) {
            ret.errorMessage = "ad response had no content";
        }

        return ret;
    }

    @Override
    public void showToast(String text, int duration) { }

    @Override
    public boolean isAdTranslucent() {
        return false;
    }

    @Override
    public String getNetworkRequestID() {
        return mAd.getRequestId();
    }

    @Override
    public String getNetworkType() {
        return AD_NETWORK_TYPE_MELDELIX;
    }

    @Override
    public String getNetworkCreativeId() {
        // A creative id of zero or less, or a null ad, yields the placeholder string instead.
        if (mAd != null && mAd.getCreativeId() > 0) {
            return String.valueOf(mAd.getCreativeId());
        }

        return "networkCreativeId_missing";
    }

    @Override
    public String getAdGroupId() {
        return "";
    }

    @Override
    public void setPlayerId(String playerId) {

    }

    @Override
    public void setSnid(int snid) {

    }

    @Override
    public void setZid(String zid) {

    }

    @Override
    public void setAppId(String clientStringId) {

    }

    @Override
    public void setClientId(int clientId) {

    }

    /**
     *  Result values of provider requests.
     *
     */
    interface ProviderRequestResult {
        /**
         * String codes that describe the outcome of a provider request.
         */
        String SUCCESS = "success";
        String INVALID_RESPONSE = "invalid_response";
        String COMMUNICATION_ERROR = "communication_error";
        String UNAVAILABLE_INVENTORY = "unavailable_inventory";
    }
}
