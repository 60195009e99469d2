/*
 * Supplies the behaviour shared by the MoPub-backed creative adapters on top of the base adapter.
 * Rotation, reuse and direct-sale queries get fixed answers. Visibility changes do nothing, and an
 * explicit click only writes a log line. validateAd adds a check that the content carries a MoPub
 * ad unit id, and getKeywords pulls a keyword string out of the line item's third-party targeting.
 * The setters only store the identifiers the caller passes in, so subclasses can read them later.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.thirdpartytargeting.ThirdPartyTargeting;
import com.meldelix.sdk.mobileads.util.AdLog;

public abstract class BaseMoPubCreativeAdapter extends BaseCreativeAdapter  {
    private final static String AD_NETWORK_TYPE_MOPUB = "MoPub";
    private final static String LOG_TAG = BaseMoPubCreativeAdapter.class.getSimpleName();
    /**
     * None of these fields is set by the constructor; they hold values only once the setters below
     * or a subclass assign them.
     */
    protected String mPlayerId;
    protected String mAppId;
    protected String mZid;
    protected int mSnid;
    protected int mClientId;
    protected String mNetwork;
    protected String mNetworkCreativeId;

    BaseMoPubCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdTargetingParameters meldelixTargeting) {
        // The meldelixTargeting argument is not forwarded: the base class always receives null for
        // it.
        super(ad, delegate, reportService, null);
    }

    @Override
    public void onAdVisible() {

    }

    @Override
    public void onAdHidden() {
    }
 
    @Override
    public void doExplicitClick() {
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Explicit click not supported by MoPub creative adapters");
        }
    }

    /**
     * These are fixed answers for every MoPub adapter, whatever ad is loaded; a subclass has to
     * override them to change them.
     */
    @Override
    public boolean isSafeToRotate() {
        return true;
    }
    
    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public boolean isSafeToReuse() {
        return true;
    }

    /**
     * The base checks run first, and the ad unit id from mContent.getVic() is read only when they
     * pass. A null or empty id writes an error message into the same result object rather than
     * building a new one.
     */
    @Override
    public AdValidation validateAd() {
        AdValidation result = super.validateAd();
        if (result.isValid()) {
            String mopubAdId = mContent.getVic();
            if (result.isValid() && TextUtils.isEmpty(mopubAdId)) {
                result.errorMessage = "mopub ad unit id is missing";
            }

        }
        return result;
    }

    /**
     * Returns null when the line item has no third-party targeting or no entry under the "mopub"
     * key, so callers must accept a null keyword string.
     */
    protected String getKeywords() {
        String keywords = null;
        ThirdPartyTargeting thirdPartyTargeting = mAd.getThirdPartyTargeting();
        if (thirdPartyTargeting != null) {

            MoPubTargetingItem mopubTargeting = thirdPartyTargeting.get("mopub",MoPubTargetingItem.class);
            if (mopubTargeting != null) {
                keywords = mopubTargeting.getKeywords();
            }
        }
        return keywords;

    }
    
    public String getNetwork() {
        return mNetwork;
    }

    @Override
    public String getNetworkType() {
        return AD_NETWORK_TYPE_MOPUB;
    }

    /**
     * Returns the ad unit id from the content, the same value validateAd checks, not the
     * mNetworkCreativeId field.
     */
    @Override
    public String getNetworkCreativeId() {
        return mContent.getVic();
    }

    @Override
    public String getAdGroupId() {
        // mopub doesn't provide this value
        return "";
    }
    
    @Override
    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    @Override
    public void setSnid(int snid) {
        mSnid = snid;
    }

    @Override
    public void setZid(String zid) {
        mZid = zid;
    }

    @Override
    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
   public void setClientId(int clientId) {
        mClientId = clientId;
    }
}
