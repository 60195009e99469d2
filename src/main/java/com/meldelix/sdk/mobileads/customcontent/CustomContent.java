/*
 * Wraps one selected line item for a custom content slot. The constructor parses the line item's
 * single ad content payload into a JSON object. The tracking methods forward clicks, displays and
 * display failures to the owning controller's report service. A parse failure or a content count
 * other than one is logged rather than thrown and leaves the JSON payload null, so callers of
 * getJsonPayload must expect null.
 */
package com.meldelix.sdk.mobileads.customcontent;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO that represents a Custom Content Ad
 *
 */
public class CustomContent {
    private static final String LOG_TAG = CustomContent.class.getSimpleName();
    private AdSlotResult mAdSlotResult;
    private CustomContentController mController;
    private LineItem mLineItem;
    private JSONObject mJsonPayload;

    public CustomContent(CustomContentController controller, AdSlotResult adSlotResult, LineItem lineItem) {
        this.mController = controller;
        this.mAdSlotResult = adSlotResult;
        this.mLineItem = lineItem;
        // Exactly one ad content is expected, and zero or several only log an error.
        if(lineItem.getAdContents().size() == 1) {
            try {
                // getPayload returns the processed payload, so a URL-type payload that starts with
                // "//" already has "http:" in front of it when it is parsed here.
                this.mJsonPayload = new JSONObject(((AdContent) lineItem.getAdContents().get(0)).getPayload());
            } catch (JSONException e) {
                AdLog.e(LOG_TAG, "Exception caught while trying to create JSONObject from the payload");
            }
        } else {
            AdLog.e(LOG_TAG, "Custom Content Ad Contents is not size 1");
        }
    }

    public JSONObject getJsonPayload() {
        return this.mJsonPayload;
    }

    public long getLineItemID() {
        return this.mLineItem.getLineItemId();
    }

    public String getAdSlotName() {
        return this.mLineItem.getAdSlotName();
    }

    public long getCreativeId() {
        return this.mLineItem.getCreativeId();
    }

    public void trackClicked(String clickUrl) {
        this.mController.getReportService().reportClick(this.mLineItem, clickUrl);
    }

    /**
     * The click is reported first and the controller then tries to open the URL, so the click is
     * counted even when opening fails.
     */
    public void trackAndHandleClicked(String clickUrl) {
        trackClicked(clickUrl);
        this.mController.trackAndHandleClick(this.mLineItem, clickUrl);
    }

    public void trackFailedToDisplay(final AdEvent.FailedAdCause failedAdCause, final String message) {
        // Failure reports pass zero for every numeric argument and use the controller's slot type.
        this.mController.getReportService().reportFailedAd(this.mLineItem.getAdSlotName(),
                this.mAdSlotResult, this.mController.getAdSlotType(), 0, 0, failedAdCause,
                message, 0);
    }

    public void trackDisplayed() {
        AdLog.m(LOG_TAG, "display tracked " + getAdSlotName() + " " , this.mController.getActivityContext());
        // Zeros are passed for all three numeric metrics.
        this.mController.getReportService().reportDisplayedAd(this.mLineItem, 0 ,0 ,0);
    }
    
	public LineItem getLineItem() {
		return this.mLineItem;
	}

	public AdSlotResult getAdResult() {
		return this.mAdSlotResult;
	}

    @Override
    public String toString() {
        return "LineItem " + getLineItemID();
    }
}
