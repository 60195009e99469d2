/*
 * Wraps a MoPub banner view as a creative adapter. loadAd reads the MoPub keywords and, when
 * Amazon prebid is switched on globally, routes them through the prebid fetcher first.
 * internalLoadAd then builds a fresh MoPubView, hands it to the delegate, registers this adapter
 * as its listener and starts a load with auto-refresh off. After that, the listener callbacks
 * drive the adapter. onBannerLoaded copies network details and the refresh interval into fields
 * and tells the delegate, while click, expand, collapse and failure events go to the delegate or
 * the report service. Every call into the MoPub SDK goes through the static safedk_ wrappers at
 * the end of the file.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.amazon.MeldelixMoPubAmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

public class MoPubBannerCreativeAdapter extends BaseMoPubCreativeAdapter implements MoPubView.BannerAdListener {
    private final static String LOG_TAG = MoPubBannerCreativeAdapter.class.getSimpleName();
    /**
     * Holds the view created by the latest internalLoadAd; it is null before the first load and
     * after destroyAd, which is why the cancel, reset, show and reuse paths check it first.
     */
    private MoPubView mMoPubBannerView;
    /**
     * Stays 0 until onBannerLoaded stores the view's refresh interval, and is also 0 after a load
     * while the SDK is disabled, because that wrapper returns 0.
     */
    private int mRotationInterval = 0;

    MoPubBannerCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdTargetingParameters meldelixTargeting) {
        super(ad, delegate, reportService, meldelixTargeting);
    }

    /**
     * Returns null before the first load and after destroyAd.
     */
    @Override
    public View getContent() {
        return mMoPubBannerView;
    }

    /**
     * Like resetCancelFlag below, this is a no-op until a view has been created.
     */
    @Override
    public void cancelLoadAd() {
        if (mMoPubBannerView != null) {
            safedk_MoPubView_cancelLoadAd(mMoPubBannerView);
        }
    }

    @Override
    public void resetCancelFlag() {
        if (mMoPubBannerView != null) {
            safedk_MoPubView_resetCancelFlag(mMoPubBannerView);
        }
    }

    /**
     * The keywords are resolved once, up front. With prebid on, the load starts only when the
     * fetcher calls onResult, and the keywords it hands back are used in place of the MoPub ones.
     * So the moment of loading depends on the fetcher, not on this method.
     */
    @Override
    public void loadAd(final Context activityContext) {

        final String mopubKeywords = getKeywords();

        if (MeldelixAdsManager.isAmazonPrebidEnabled) {
            MeldelixMoPubAmazonPrebidFetcher amazonPrebidFetcher = new MeldelixMoPubAmazonPrebidFetcher(  mAd.getAdSlotType(),
                    mContent.getVic(), mAd.getRequestId());
            amazonPrebidFetcher.performPrebidAdLoad(mopubKeywords, new MeldelixMoPubAmazonPrebidFetcher.FetcherCallback() {
                @Override
                public void onResult(String keywords) {
                    internalLoadAd(activityContext, keywords);
                }
            });

        } else {
            internalLoadAd(activityContext, mopubKeywords);
        }
    }

    /**
     * Any previous view is destroyed before a new one replaces it. Nothing new is created when
     * there is no delegate, since the delegate must receive the view that gets built.
     */
    public void internalLoadAd(Context activityContext, String keywords) {
        if (mMoPubBannerView != null) {
            safedk_MoPubView_destroy(mMoPubBannerView);
        }

        if (mDelegate != null) {

            mMoPubBannerView = new MoPubView(activityContext);
            // The delegate receives the view before the listener, ad unit id and keywords are set
            // and before the load starts.
            mDelegate.onCreatedView(mMoPubBannerView, this);
            safedk_MoPubView_setBannerAdListener(mMoPubBannerView, this);

            // The ad unit id is the content value that validateAd requires to be non-empty.
            safedk_MoPubView_setAdUnitId(mMoPubBannerView, mContent.getVic());

            safedk_MoPubView_setKeywords(mMoPubBannerView, keywords);
            // Auto-refresh is turned off, so a new ad is fetched only when this adapter calls
            // loadAd, either here or from onReusedAd.
            safedk_MoPubView_setAutorefreshEnabled(mMoPubBannerView, false);
            safedk_MoPubView_loadAd(mMoPubBannerView);
        }
    }

    @Override
    public void destroyAd() {
        // Destroying the view comes first; the listener is then cleared so the view no longer
        // refers to this adapter. Nulling the field sends later calls down their no-view branches,
        // and the base class cleanup runs in every case.
        if (mMoPubBannerView != null) {
            safedk_MoPubView_destroy(mMoPubBannerView);
            safedk_MoPubView_setBannerAdListener(mMoPubBannerView, null);
            mMoPubBannerView = null;
        }
        super.destroyAd();
    }

    @Override
    public void showAd(AdContainer container) {
        // The container is stored even when there is no view. The banner is shown, and onAdVisible
        // (empty in the base class) is called, only when a view exists.
        mContainer = container;
        if (mMoPubBannerView != null) {
            mContainer.showAd(mMoPubBannerView);
            onAdVisible();

        }
    }

    /**
     * Returns the MoPub refresh interval captured in onBannerLoaded, or 0 if no load has
     * completed.
     */
    public int getRotationInterval() {
        return mRotationInterval;
    }


    /**
     * Asks the existing view, with its current ad unit id and keywords, for another ad; the line
     * item passed in is not applied to the view.
     */
    @Override
    public void onReusedAd(LineItem ad) {
        AdLog.i(LOG_TAG, "onReusedAd");
        if (mMoPubBannerView != null) {
            safedk_MoPubView_loadAd(mMoPubBannerView);
        }
    }

    /**
     * The delegate is told only if present, but both click reports always go to the report
     * service. The detail report reads the request id, network type, creative id and ad group id
     * live from the current view.
     */
    @Override
    public void onBannerClicked(MoPubView banner) {
        AdLog.i(LOG_TAG, "onBannerClicked");
        if (mDelegate != null) {
            mDelegate.onClickedAd(this);
        }
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(), getNetworkCreativeId(), getAdGroupId());
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        AdLog.d(LOG_TAG, "onBannerCollapsed");
        mReportService.reportBannerCollapseDetails(mAd, getNetworkRequestID(), getNetworkType(), getNetworkCreativeId(), getAdGroupId());
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        AdLog.d(LOG_TAG, "onBannerExpanded");
        mReportService.reportBannerExpandDetails(mAd, getNetworkRequestID(), getNetworkType(), getNetworkCreativeId(), getAdGroupId());
    }

    /**
     * The failure reason given to the delegate is the error code's enum name; with the SDK
     * disabled, the wrapper's generated empty value is passed instead.
     */
    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        AdLog.e(LOG_TAG, "onBannerFailed, error code = " + errorCode);
        if (mDelegate != null) {
            mDelegate.onFailedToLoadAd(this, safedk_MoPubErrorCode_name(errorCode));
        }
    }

    /**
     * The values are read from the banner MoPub passes in, not from the field, and are stored
     * before the delegate is told. That way they are already in place when the delegate reacts to
     * the load.
     */
    @Override
    public void onBannerLoaded(MoPubView banner) {
        AdLog.i(LOG_TAG, "onBannerLoaded");
        mNetwork = safedk_MoPubView_getCustomEventClassName(banner);
        mNetworkCreativeId = safedk_MoPubView_getNetworkCreativeId(banner);
		mRotationInterval = safedk_MoPubView_getRefreshInterval(banner);
        mDelegate.onLoadedAd(this);
    }

    @Override
    public String getNetworkRequestID(){
       return safedk_MoPubView_getRequestID(mMoPubBannerView);
    }

    /**
     * Overrides the base class's fixed network name with the custom event class name reported by
     * the current view, so the value depends on which network filled the banner.
     */
    @Override
    public String getNetworkType() {
        return safedk_MoPubView_getCustomEventClassName(mMoPubBannerView);
    }

    /**
     * Reads the creative id live from the view, rather than returning the ad unit id as the base
     * class does or the mNetworkCreativeId field cached on load.
     */
    @Override
    public String getNetworkCreativeId(){
       return safedk_MoPubView_getNetworkCreativeId(mMoPubBannerView);
    }

    /**
     * Replaces the base class's empty ad group id with the value reported by the view.
     */
    @Override
    public String getAdGroupId(){
       return safedk_MoPubView_getAdGroupId(mMoPubBannerView);
    }

    // SafeDK wrappers: each call is skipped when the MoPub SDK is disabled and timed otherwise.

    public static String safedk_MoPubErrorCode_name(MoPubErrorCode p0) {
        // name() is called directly on p0, so a null error code throws a NullPointerException once
        // the SDK is enabled.
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        // startMeasure and stopMeasure bracket the single SDK call and are keyed by the same
        // signature string, a pattern every wrapper below repeats.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        String name = p0.name();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        return name;
    }

    public static void safedk_MoPubView_cancelLoadAd(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->cancelLoadAd()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->cancelLoadAd()V");
        p0.cancelLoadAd();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->cancelLoadAd()V");
    }

    /**
     * Used both before a reload and from destroyAd; while the SDK is disabled the old view is left
     * undestroyed.
     */
    public static void safedk_MoPubView_destroy(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->destroy()V");
        p0.destroy();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->destroy()V");
    }

    public static String safedk_MoPubView_getAdGroupId(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->getAdGroupId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->getAdGroupId()Ljava/lang/String;");
        String adGroupId = p0.getAdGroupId();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->getAdGroupId()Ljava/lang/String;");
        return adGroupId;
    }

    public static String safedk_MoPubView_getCustomEventClassName(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->getCustomEventClassName()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubView;->getCustomEventClassName()Ljava/lang/String;");
        String customEventClassName = p0.getCustomEventClassName();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->getCustomEventClassName()Ljava/lang/String;");
        return customEventClassName;
    }

    public static String safedk_MoPubView_getNetworkCreativeId(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->getNetworkCreativeId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->getNetworkCreativeId()Ljava/lang/String;");
        String networkCreativeId = p0.getNetworkCreativeId();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->getNetworkCreativeId()Ljava/lang/String;");
        return networkCreativeId;
    }

    /**
     * Unlike the string wrappers, this returns the literal 0 when the SDK is disabled, and that
     * value ends up in mRotationInterval.
     */
    public static int safedk_MoPubView_getRefreshInterval(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->getRefreshInterval()I");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->getRefreshInterval()I");
        int refreshInterval = p0.getRefreshInterval();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->getRefreshInterval()I");
        return refreshInterval;
    }

    public static String safedk_MoPubView_getRequestID(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->getRequestID()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->getRequestID()Ljava/lang/String;");
        String requestID = p0.getRequestID();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->getRequestID()Ljava/lang/String;");
        return requestID;
    }

    /**
     * While the SDK is disabled no load is requested, so the adapter waits on listener callbacks
     * that this call did not trigger.
     */
    public static void safedk_MoPubView_loadAd(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->loadAd()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->loadAd()V");
        p0.loadAd();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->loadAd()V");
    }

    public static void safedk_MoPubView_resetCancelFlag(MoPubView p0) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->resetCancelFlag()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->resetCancelFlag()V");
        p0.resetCancelFlag();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->resetCancelFlag()V");
    }

    public static void safedk_MoPubView_setAdUnitId(MoPubView p0, String p1) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setAdUnitId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->setAdUnitId(Ljava/lang/String;)V");
        p0.setAdUnitId(p1);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->setAdUnitId(Ljava/lang/String;)V");
    }

    public static void safedk_MoPubView_setAutorefreshEnabled(MoPubView p0, boolean p1) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setAutorefreshEnabled(Z)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->setAutorefreshEnabled(Z)V");
        p0.setAutorefreshEnabled(p1);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->setAutorefreshEnabled(Z)V");
    }

    /**
     * destroyAd also calls this with a null listener to detach this adapter from the view.
     */
    public static void safedk_MoPubView_setBannerAdListener(MoPubView p0,
            MoPubView.BannerAdListener p1) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setBannerAdListener(Lcom/mopub/mobileads/MoPubView$BannerAdListener;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubView;->setBannerAdListener(Lcom/mopub/mobileads/MoPubView$BannerAdListener;)V");
        p0.setBannerAdListener(p1);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->setBannerAdListener(Lcom/mopub/mobileads/MoPubView$BannerAdListener;)V");
    }

    /**
     * The keywords may be null when the line item has no MoPub targeting; they are passed through
     * to the view unchanged.
     */
    public static void safedk_MoPubView_setKeywords(MoPubView p0, String p1) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubView;->setKeywords(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubView;->setKeywords(Ljava/lang/String;)V");
        p0.setKeywords(p1);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubView;->setKeywords(Ljava/lang/String;)V");
    }

}
