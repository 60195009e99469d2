package com.meldelix.sdk.mobileads.customcontent;

import java.util.ArrayList;

/**
 * The app's side of a custom-content load and of its items' clicks.
 */
public interface CustomContentDelegate {
    void onLoadedCustomContent(ArrayList<CustomContent> customContents, String slotName);

    void onFailedLoadCustomContent(String slotName, String cause);

    void onHandledClick(String slotName, long lineItemId, String url);

    void onFailedHandleClick(String slotName, long lineItemId, String url, String error);
}
