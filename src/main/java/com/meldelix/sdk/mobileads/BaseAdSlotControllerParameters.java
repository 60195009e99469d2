package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

/**
 * What every slot controller is built with: the app, the shared services and the slot.
 */
public class BaseAdSlotControllerParameters {
    public String mAppId;
    public int mClientId;
    public AdRemoteService mRemoteService;
    public AdReportService mReportService;
    public AdConfiguration mConfiguration;
    public Map<String, AdService> mAdServiceMap;
    public ClientConfigOptions mClientConfigurationOptions;
    public String mSlotName;
    public LineItem.AdSlotType mSlotType;
}
