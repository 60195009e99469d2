/*
 * Loads custom content ads for one slot and delivers them to a delegate. loadCustomContent stamps
 * the start time, reports the load and asks the remote service for up to the configured maximum
 * number of line items, passing itself as the listener. onSelectAdsComplete wraps each valid line
 * item of the first result in a CustomContent and hands the list to the delegate, or reports a
 * failure cause to both the delegate and the report service. The request id is made once in the
 * constructor and reused by every load. Clicks on delivered content come back through
 * trackAndHandleClick, which opens the URL and tells the delegate the outcome.
 */
package com.meldelix.sdk.mobileads.customcontent;

import android.app.Activity;

import com.meldelix.sdk.mobileads.BaseAdSlotController;
import com.meldelix.sdk.mobileads.SelectAdsListener;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.util.URLRedirect;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CustomContentController extends BaseAdSlotController implements SelectAdsListener {

    public static final String LOG_TAG = CustomContentController.class.getSimpleName();
    /**
     * Filled once by getAndUpdateRequestId and never reset here, so repeated loads send the same
     * id and every response is matched against it.
     */
    private String mRequestId;
    private CustomContentDelegate mDelegate;

    public CustomContentController(Activity activity, CustomContentControllerParameters customContentControllerParameters) {
        super(activity, customContentControllerParameters);
        AdLog.m(LOG_TAG, "contructor called " + getAdSlotName() + " ", getActivityContext());
        // Runs before any load so that selectAds is never given a null request id.
        getAndUpdateRequestId();
        this.mDelegate = customContentControllerParameters.delegate;
    }

    public void loadCustomContent() {
        // This is the base for every duration reported in onSelectAdsComplete, which a cached
        // answer calls before selectAds returns.
        mLoadStartTime = System.currentTimeMillis();
        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), mRequestId, false);
        getRemoteService().selectAds(Collections.singletonList(getAdSlotName()), this.mRequestId, getLocalTargetingParameters(), getConfiguration().getMaxCustomContentLineItems(), this);
    }

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> adSlotResults) {
        // An empty result list fails with NoSelectAdsResult, and no CustomContent is built.
        if (adSlotResults.isEmpty()) {
            this.mDelegate.onFailedLoadCustomContent(getAdSlotName(), AdEvent.FailedLoadAdCause.NoSelectAdsResult.causeString);
            getReportService().reportFailedLoadAd(getAdSlotName(), null, getAdSlotType(), false, (System.currentTimeMillis() - mLoadStartTime),
                    AdEvent.FailedLoadAdCause.NoSelectAdsResult, null, mCreativesAttempted, AdEvent.DisplayState.Waiting, AdEvent.RestartState.Never);
        } else {
            // Only the first result is read, matching the single slot name sent in the request.
            AdSlotResult selectAdsResult = adSlotResults.get(0);
            ArrayList<CustomContent> lineItems = new ArrayList<CustomContent>();
            // Stays Unfulfilled when the result has a null bitmask but no ads, because the loop
            // then never runs.
            AdEvent.FailedLoadAdCause failedLoadAdCause = AdEvent.FailedLoadAdCause.Unfulfilled;
            int validAdCounter = 0;
            // A result whose request id differs is dropped with no delegate callback and no
            // report.
            if (requestId.equals(selectAdsResult.requestId)) {
                // A non-null unfulfilled bitmask skips every line item, so the list stays empty
                // and the Unfulfilled cause is reported.
                if (selectAdsResult.serverUnfulfilledBitmask != null) {
                    failedLoadAdCause = AdEvent.FailedLoadAdCause.Unfulfilled;
                } else {
                    for (LineItem lineItem: selectAdsResult.ads) {
                        // The third argument counts the valid items seen so far, not the loop
                        // index: for the items valid, invalid, valid it reports 0, 1, 1.
                        getReportService().reportLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime, validAdCounter);
                        if (validateAdModel(lineItem).isValid()) {
                            CustomContent customContent = new CustomContent(this, selectAdsResult, lineItem);
                            lineItems.add(customContent);
                            validAdCounter++;
                        } else {
                            // One invalid item sets this cause, but it is reported only when no
                            // item at all was valid.
                            failedLoadAdCause = AdEvent.FailedLoadAdCause.InvalidSelectAdsResult;
                            getReportService().reportFailedLoadLineItem(getAdSlotName(), requestId, lineItem, 0,
                                    AdEvent.FailedLoadLineItemCause.InvalidLineItem, "Line Item failed validation");
                        }
                    }
                }
                if (lineItems.isEmpty()) {
                    this.mDelegate.onFailedLoadCustomContent(getAdSlotName(), failedLoadAdCause.causeString);
                    getReportService().reportFailedLoadAd(getAdSlotName(), null, getAdSlotType(), false, (System.currentTimeMillis() - mLoadStartTime),
                            failedLoadAdCause, null, mCreativesAttempted, AdEvent.DisplayState.Waiting, AdEvent.RestartState.Never);
                } else {
                    this.mDelegate.onLoadedCustomContent(lineItems, getAdSlotName());
                    // validAdCounter here equals the size of the list given to the delegate.
                    getReportService().reportLoadedAd(selectAdsResult.ad, false,
                            false, (System.currentTimeMillis() - mLoadStartTime),
                            0, validAdCounter, AdEvent.DisplayState.Waiting, AdEvent.RestartState.Never);
                }
            }
        }
    }

    protected String getAndUpdateRequestId() {
        if (this.mRequestId == null) {
            this.mRequestId = UUID.randomUUID().toString();
        }
        return mRequestId;
    }

    public void trackAndHandleClick(LineItem lineItem, String clickURL) {
        URLRedirect urlRedirect = new URLRedirect(clickURL);
        // When open returns false the delegate gets onFailedHandleClick with a fixed message
        // instead of onHandledClick.
        if (urlRedirect.open(getActivityContext())) {
            this.mDelegate.onHandledClick(lineItem.getAdSlotName(), lineItem.getLineItemId(), clickURL);
            AdLog.v(LOG_TAG, "Handled Click on " + lineItem.getAdSlotName() + " line Item: " + lineItem.getLineItemId() + " URI: " + clickURL);
        } else {
            this.mDelegate.onFailedHandleClick(lineItem.getAdSlotName(), lineItem.getLineItemId(), clickURL, "Error opening URL");
            AdLog.e(LOG_TAG, "Failed Handle Click on " + lineItem.getAdSlotName() + " line Item: " + lineItem.getLineItemId() + "URI: " + clickURL);
        }
    }

}
