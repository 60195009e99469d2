/*
 * Declares what a slot controller needs from a creative: checking, loading and showing it in a
 * container or by itself, following visibility and close changes, and destroying it. The getters
 * supply network and creative ids, and the setters pass in player and app identity.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Loads and shows one line item's creative for a slot controller, its CreativeAdapterDelegate.
 */
public interface CreativeAdapter {
    AdValidation validateAd();

    void loadAd(Context context);

    void cancelLoadAd();

    void resetCancelFlag();

    void showAd(AdContainer container);

    View getContent();

    /** A direct ad shows itself, without a container. */
    boolean isDirect();

    void showDirectAd();

    /**
     * MRAIDCreativeAdapter answers false here while the page has resized or expanded its inline
     * view.
     */
    boolean isSafeToRotate();

    boolean isSafeToReuse();

    void onReusedAd(LineItem ad);

    void onAdVisible();

    void onAdHidden();

    /**
     * MRAIDCreativeAdapter keeps the container's close button hidden here while the page draws its
     * own close control.
     */
    void onCloseAllowedChanged();

    void requestClose();

    void doExplicitClick();

    void destroyAd();

    void onCallerActivityResume();

    void onCallerActivityPause();

    void showToast(String text, int duration);

    boolean isAdTranslucent();

    String getNetworkRequestID();

    String getNetworkType();

    String getNetworkCreativeId();

    String getAdGroupId();

    void setPlayerId(String playerId);

    void setSnid(int snid);

    void setZid(String zid);

    void setAppId(String appId);

    void setClientId(int clientId);
}
