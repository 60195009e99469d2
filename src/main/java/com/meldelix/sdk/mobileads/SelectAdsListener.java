package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdSlotResult;

import java.util.List;

/**
 * Hears the select-ads answer, after the session's player id, snid and zid.
 */
public interface SelectAdsListener {
    void onSelectAdsComplete(String requestId, List<AdSlotResult> results);

    void setPlayerId(String playerId);

    void setSnid(int snid);

    void setZid(String zid);
}
