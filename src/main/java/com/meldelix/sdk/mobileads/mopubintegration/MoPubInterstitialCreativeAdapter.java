/*
 * Runs a MoPub interstitial behind the creative adapter contract. loadAd takes the keywords and
 * either uses them directly or passes them through the prebid fetcher, whose callback supplies the
 * final keyword string. internalLoadAd then destroys any earlier interstitial, builds a new one,
 * registers this object as its listener and starts the load. MoPub's listener callbacks are
 * forwarded to mDelegate and, for clicks, to mReportService, with mIsPresenting telling display
 * failures apart from load failures. Each MoPub call goes through a static wrapper that logs it,
 * checks whether the SDK is enabled and times it.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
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

public class MoPubInterstitialCreativeAdapter extends BaseMoPubCreativeAdapter implements MoPubInterstitial.InterstitialAdListener {
    /**
     * Tag for AdLog output, taken from the class's simple name.
     */
    private static final String LOG_TAG = MoPubInterstitialCreativeAdapter.class.getSimpleName();
    /**
     * True from the moment showDirectAd calls show until the ad is dismissed or a failure arrives;
     * onInterstitialFailed reads it to choose which delegate method to call.
     */
    private boolean mIsPresenting = false;
    /**
     * The only live MoPub interstitial for this adapter; it is replaced on each internalLoadAd and
     * set to null by destroyAd, which makes the null-guarded methods do nothing.
     */
    private MoPubInterstitial mMoPubInterstitial;

    /**
     * No MoPub object is made here; the interstitial exists only once internalLoadAd has run.
     */
    MoPubInterstitialCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate creativeAdapterDelegate, AdReportService adReportService, AdTargetingParameters adTargetingParameters) {
        super(lineItem, creativeAdapterDelegate, adReportService, adTargetingParameters);
    }

    @Override
    public void cancelLoadAd() {
        // Before the first load or after destroyAd, the field is null and there is nothing to
        // cancel.
        if (this.mMoPubInterstitial != null) {
            safedk_MoPubInterstitial_cancelLoadAd(this.mMoPubInterstitial);
        }
    }

    @Override
    public void resetCancelFlag() {
        if (this.mMoPubInterstitial != null) {
            safedk_MoPubInterstitial_resetCancelFlag(this.mMoPubInterstitial);
        }
    }

    /**
     * The load may not start within this call: with prebid on, it begins only when the fetcher
     * calls onResult.
     */
    @Override
    public void loadAd(final Context activityContext) {

        final String mopubKeywords = getKeywords();

        // A static flag read once per load, so changing it does not affect a load already in
        // progress.
        if (MeldelixAdsManager.isAmazonPrebidEnabled) {
            // The fetcher gets the slot type, the mContent.getVic() string and the request id; its
            // result string replaces mopubKeywords as the keywords sent to MoPub.
            MeldelixMoPubAmazonPrebidFetcher fetcher = new MeldelixMoPubAmazonPrebidFetcher(mAd.getAdSlotType(), mContent.getVic(), mAd.getRequestId());
            fetcher.performPrebidAdLoad(mopubKeywords, new MeldelixMoPubAmazonPrebidFetcher.FetcherCallback() {
                @Override
                public void onResult(String adserverKeywordString) {
                    internalLoadAd(activityContext, adserverKeywordString);
                }
            });
        }
        else {
            internalLoadAd(activityContext, mopubKeywords);
        }
    }

    /**
     * A reload first destroys the previous interstitial so that only one instance holds this
     * adapter as its listener.
     */
    public void internalLoadAd(Context activityContext, String mopubKeywords) {
        if (this.mMoPubInterstitial != null) {
            safedk_MoPubInterstitial_destroy(this.mMoPubInterstitial);
        }
        // With no delegate the new interstitial is not built, since its callbacks would have
        // nowhere to report.
        if (this.mDelegate != null) {
            this.mMoPubInterstitial = safedk_MoPubInterstitial_init(activityContext, this.mContent.getVic());
            // The listener is set before load so that the loaded or failed callback reaches this
            // adapter. When the SDK is disabled, init returns null, and every later wrapper
            // returns before touching that null.
            safedk_MoPubInterstitial_setInterstitialAdListener(this.mMoPubInterstitial, this);
            safedk_MoPubInterstitial_setKeywords(this.mMoPubInterstitial, mopubKeywords);
            // getPlayerId supplies the customer id; like the keywords, it must be set before load
            // to go out with the request.
            safedk_MoPubInterstitial_setCustomerId(this.mMoPubInterstitial, getPlayerId());
            safedk_MoPubInterstitial_load(this.mMoPubInterstitial);
        }
    }

    /**
     * Nulling the field after destroy keeps later cancel, reset and show calls from touching a
     * destroyed interstitial and keeps internalLoadAd from destroying it twice; the base class
     * cleanup runs last.
     */
    @Override
    public void destroyAd() {
        if (this.mMoPubInterstitial != null) {
            safedk_MoPubInterstitial_destroy(this.mMoPubInterstitial);
            this.mMoPubInterstitial = null;
        }
        super.destroyAd();
    }

    @Override
    public void showAd(AdContainer adContainer) {
    }

    @Override
    public void showDirectAd() {
        // Without a loaded interstitial, nothing is shown and no failure is reported to the
        // delegate.
        if (this.mMoPubInterstitial != null) {
            // The flag is set before show() so that a failure callback fired during presentation
            // is reported as a display failure, not a load failure. If show() returns false,
            // the flag is cleared and the delegate is told the ad could not be displayed.
            this.mIsPresenting = true;
            if (!safedk_MoPubInterstitial_show(this.mMoPubInterstitial)) {
                this.mIsPresenting = false;
                this.mDelegate.onFailedToDisplayDirectAd(this);
            }
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        AdLog.d(LOG_TAG, "onInterstitialClicked");
        // The delegate is null-checked here, but the click is reported to mReportService in either
        // case.
        if (this.mDelegate != null) {
            this.mDelegate.onClickedAd(this);
        }
        this.mReportService.reportClick(this.mAd, null);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        AdLog.d(LOG_TAG, "onInterstitialDismissed");
        // The flag is cleared after the delegate is told of the close, so a failure arriving later
        // is treated as a load failure.
        this.mDelegate.onDirectAdClosed(this);
        this.mIsPresenting = false;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
        AdLog.e(LOG_TAG, "onInterstitialFailed, error code = " + moPubErrorCode);
        // For example, after show returns true and MoPub then reports a failure, the flag is still
        // true, so the delegate hears onFailedToDisplayDirectAd once and the flag resets. A
        // failure with the flag false goes out as a load failure, carrying the error code's enum
        // name.
        if (this.mIsPresenting) {
            this.mDelegate.onFailedToDisplayDirectAd(this);
            this.mIsPresenting = false;
            return;
        }
        this.mDelegate.onFailedToLoadAd(this, safedk_MoPubErrorCode_name(moPubErrorCode));
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        AdLog.i(LOG_TAG, "onInterstitialLoaded");
        // The network class name and creative id are saved before onLoadedAd so that the delegate
        // can read them during that callback.
        this.mNetwork = safedk_MoPubInterstitial_getCustomEventClassName(moPubInterstitial);
        this.mNetworkCreativeId = safedk_MoPubInterstitial_getNetworkCreativeId(moPubInterstitial);
        this.mDelegate.onLoadedAd(this);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
        AdLog.d(LOG_TAG, "onInterstitialShown");
        // The flag stays true here; only a dismissal or a failure clears it.
        this.mDelegate.onDisplayedDirectAd(this);
    }

    @Override
    public String getNetworkRequestID() {
        // Reads from the current interstitial rather than a saved value, so the answer follows the
        // latest internalLoadAd.
        return safedk_MoPubInterstitial_getRequestID(this.mMoPubInterstitial);
    }

    @Override
    public String getNetworkType() {
        // Same source as mNetwork, which is saved at load time, but read live from the current
        // interstitial.
        return safedk_MoPubInterstitial_getCustomEventClassName(this.mMoPubInterstitial);
    }

    @Override
    public String getNetworkCreativeId() {
        return safedk_MoPubInterstitial_getNetworkCreativeId(this.mMoPubInterstitial);
    }

    @Override
    public String getAdGroupId() {
        return safedk_MoPubInterstitial_getAdGroupId(this.mMoPubInterstitial);
    }

    // SafeDK-instrumented wrappers: each call is skipped when the MoPub SDK is disabled
    public static String safedk_MoPubErrorCode_name(MoPubErrorCode moPubErrorCode) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        String name = moPubErrorCode.name();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->name()Ljava/lang/String;");
        return name;
    }

    /**
     * Like every wrapper here, stopMeasure is reached only if the wrapped call returns normally,
     * since no finally block surrounds it.
     */
    public static void safedk_MoPubInterstitial_cancelLoadAd(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->cancelLoadAd()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->cancelLoadAd()V");
        moPubInterstitial.cancelLoadAd();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->cancelLoadAd()V");
    }

    public static void safedk_MoPubInterstitial_destroy(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
        moPubInterstitial.destroy();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
    }

    public static String safedk_MoPubInterstitial_getAdGroupId(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->getAdGroupId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->getAdGroupId()Ljava/lang/String;");
        String adGroupId = moPubInterstitial.getAdGroupId();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->getAdGroupId()Ljava/lang/String;");
        return adGroupId;
    }

    public static String safedk_MoPubInterstitial_getCustomEventClassName(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->getCustomEventClassName()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->getCustomEventClassName()Ljava/lang/String;");
        String customEventClassName = moPubInterstitial.getCustomEventClassName();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->getCustomEventClassName()Ljava/lang/String;");
        return customEventClassName;
    }

    public static String safedk_MoPubInterstitial_getNetworkCreativeId(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->getNetworkCreativeId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->getNetworkCreativeId()Ljava/lang/String;");
        String networkCreativeId = moPubInterstitial.getNetworkCreativeId();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->getNetworkCreativeId()Ljava/lang/String;");
        return networkCreativeId;
    }

    public static String safedk_MoPubInterstitial_getRequestID(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->getRequestID()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->getRequestID()Ljava/lang/String;");
        String requestID = moPubInterstitial.getRequestID();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->getRequestID()Ljava/lang/String;");
        return requestID;
    }

    /**
     * Returns null when the SDK is disabled, so mMoPubInterstitial can be null after
     * internalLoadAd even with a delegate present.
     */
    public static MoPubInterstitial safedk_MoPubInterstitial_init(Context context, String str) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/content/Context;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/content/Context;Ljava/lang/String;)V");
        MoPubInterstitial moPubInterstitial = new MoPubInterstitial(context, str);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/content/Context;Ljava/lang/String;)V");
        return moPubInterstitial;
    }

    /**
     * Starts the load; the result comes back through onInterstitialLoaded or onInterstitialFailed
     * on the listener set earlier.
     */
    public static void safedk_MoPubInterstitial_load(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
        moPubInterstitial.load();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
    }

    public static void safedk_MoPubInterstitial_resetCancelFlag(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->resetCancelFlag()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->resetCancelFlag()V");
        moPubInterstitial.resetCancelFlag();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->resetCancelFlag()V");
    }

    public static void safedk_MoPubInterstitial_setCustomerId(MoPubInterstitial moPubInterstitial, String str) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setCustomerId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setCustomerId(Ljava/lang/String;)V");
        moPubInterstitial.setCustomerId(str);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setCustomerId(Ljava/lang/String;)V");
    }

    /**
     * Registers the adapter itself, which implements InterstitialAdListener, so all four MoPub
     * callbacks land in this class.
     */
    public static void safedk_MoPubInterstitial_setInterstitialAdListener(MoPubInterstitial moPubInterstitial, MoPubInterstitial.InterstitialAdListener interstitialAdListener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
        moPubInterstitial.setInterstitialAdListener(interstitialAdListener);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
    }

    /**
     * Receives either the base keywords or the prebid-adjusted string, depending on the path
     * loadAd took.
     */
    public static void safedk_MoPubInterstitial_setKeywords(MoPubInterstitial moPubInterstitial, String str) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setKeywords(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setKeywords(Ljava/lang/String;)V");
        moPubInterstitial.setKeywords(str);
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setKeywords(Ljava/lang/String;)V");
    }

    /**
     * The boolean from show decides in showDirectAd whether the display failure is reported at
     * once or left to the listener callbacks.
     */
    public static boolean safedk_MoPubInterstitial_show(MoPubInterstitial moPubInterstitial) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            // Reports "not shown" when the SDK is disabled, so showDirectAd reports a display
            // failure.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
        boolean shown = moPubInterstitial.show();
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
        return shown;
    }
}
