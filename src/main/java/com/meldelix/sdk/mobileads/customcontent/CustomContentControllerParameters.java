package com.meldelix.sdk.mobileads.customcontent;

import com.meldelix.sdk.mobileads.BaseAdSlotControllerParameters;

/**
 * A custom-content controller's parameters: the delegate its items go to.
 */
public class CustomContentControllerParameters extends BaseAdSlotControllerParameters {
    public CustomContentDelegate delegate;
}
