package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

/**
 * A rich creative with access to the internal MRAID calls: credit (the reward), report, consent,
 * toast and proceed. The Facebook delegate is accepted for the slot's sake; a page's Facebook
 * request dialog is not offered.
 */
class MRAIDInternalCreativeAdapter extends MRAIDCreativeAdapter {
    MRAIDInternalCreativeAdapter(LineItem ad, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate,
                                 FacebookDelegate facebookDelegate, AdReportService reportService) {
        super(ad, placementType, delegate, reportService, true);
    }
}
