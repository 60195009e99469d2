package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one slot's fixed dependencies plus per-load state that setInternalAdParametersToInitial
 * clears.
 */
public abstract class BaseAdSlotController {
    private final Context mActivityContext;
    private final String mSlotName;
    private final LineItem.AdSlotType mSlotType;
    private final AdRemoteService mRemoteService;
    private final AdReportService mReportService;
    private final AdTargetingParameters mLocalTargeting;
    private final AdConfiguration mConfiguration;
    private final HashMap<String, AdService> mAdServiceMap;
    private final Handler mHandler;
    private final ClientConfigOptions mClientConfigOptions;

    protected final String mAppId;
    protected final int mClientId;
    protected String mPlayerId;
    protected int mSnid;
    protected String mZid;

    // Used to calculate all time latency of ad load
    protected long mLoadStartTime;
    protected long mLoadCompleteTime;

    // used when attempting to match an ad in selectAds
    protected int mCreativesAttempted;

    // Set if some error happened that the provider should know about
    // these parameters are used as part of cause codes in unfulfilled metrics
    protected boolean mClientTargetingFailed;
    protected boolean mProviderFailed;


    /**
     * Constructors an AdSlotController. This should be called by the child AdSlotController.
     *
     * @param context required for any UI presentations to be made as a result of adview events.
     * @param adSlotControllerParameters a object that encapsulates the dependencies for the AdController
     */
    public BaseAdSlotController(Context context, BaseAdSlotControllerParameters adSlotControllerParameters) {
        // Runs before any field is assigned, which works because it touches only the non-final
        // per-load fields. A subclass override also runs before the subclass's own fields are
        // initialized.
        setInternalAdParametersToInitial();
        mActivityContext = context;
        mSlotName = adSlotControllerParameters.mSlotName;
        mSlotType = adSlotControllerParameters.mSlotType;
        mRemoteService = adSlotControllerParameters.mRemoteService;
        mReportService = adSlotControllerParameters.mReportService;
        // Each controller gets its own empty targeting set; none is taken from the parameters.
        mLocalTargeting = new AdTargetingParameters();
        mConfiguration = adSlotControllerParameters.mConfiguration;
        mClientConfigOptions = adSlotControllerParameters.mClientConfigurationOptions;
        mAppId = adSlotControllerParameters.mAppId;
        mClientId = adSlotControllerParameters.mClientId;
        // An empty map is stored as null, so "no services" has a single representation.
        // getAdServiceMap callers must handle null.
        if (adSlotControllerParameters.mAdServiceMap == null || adSlotControllerParameters.mAdServiceMap.isEmpty()) {
            mAdServiceMap = null;
        } else {
            // The copy keeps later changes to the caller's map from reaching this controller.
            mAdServiceMap = new HashMap<>();
            mAdServiceMap.putAll(adSlotControllerParameters.mAdServiceMap);
        }

        // Bound to the main looper whatever thread builds the controller, so posted work runs on
        // the UI thread.
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Sets the player id
     *
     * @param playerId can be used by SlotController in order to retrieve the ads.
     */
    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    /**
     * Sets the snid
     *
     * @param snid can be used by SlotController in order to retrieve the ads.
     */
    public void setSnid(int snid) {
        mSnid = snid;
    }

    /**
     * Sets the zid
     *
     * @param zid can be used by SlotController in order to retrieve the ads.
     */
    public void setZid(String zid) {
        mZid = zid;
    }

    ///////////////////////////////////////
    //          getters/setters          //
    ///////////////////////////////////////
    public Context getActivityContext() {
        return mActivityContext;
    }

    public String getAdSlotName() {
        return mSlotName;
    }

    public LineItem.AdSlotType getAdSlotType() {
        return mSlotType;
    }

    public AdRemoteService getRemoteService() {
        return mRemoteService;
    }

    public AdReportService getReportService() {
        return mReportService;
    }

    public AdConfiguration getConfiguration() {
        return mConfiguration;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ClientConfigOptions getClientConfigOptions() {
        return mClientConfigOptions;
    }

    /**
     * Adds a targeting parameter to the controller.
     *
     * @param key The targeting key to add
     * @param value An object matching the type of the value field
     */
    public void addTargetingParameter(String key, AdTargetingValue value) {
        mLocalTargeting.add(key, value);
    }

    /**
     * Removes the specified targeting parameter from the controller.
     *
     * @param key The name of the parameter to remove.
     */
    public void removeTargetingParameter(String key) {
        mLocalTargeting.remove(key);
    }

    /**
     * Removes all targeting parameters from the controller.
     */
    public void removeAllTargetingParameters() {
        mLocalTargeting.removeAll();
    }

    /**
     * Returns the client targeting parameters.
     *
     * @return An instance of AdTargetingParameters.
     */
    public AdTargetingParameters getLocalTargetingParameters() {
        // Returns the live instance, so changes made through it change this controller's
        // targeting.
        return mLocalTargeting;
    }

    /**
     * Get AdServiceMap
     *
     * @return An instance of AdServiceMap.
     */
    public HashMap<String, AdService> getAdServiceMap() {
        // May be null (see constructor), and is the internal map itself, not a copy.
        return mAdServiceMap;
    }

    /**
     * Opens a browser window for the specified url.
     *
     * @param redirectURL The url to open in the browser
     * @return True if the browser was launched
     */
    public boolean openURL(String redirectURL) {
        return IntentHelper.launchBrowser(mActivityContext, redirectURL);
    }

    protected AdValidation validateAdModel(LineItem ad) {
        AdValidation ret = new AdValidation();
        // A line item id of 0 counts as no ad. When both checks pass, ret is returned as
        // constructed.
        if (ad == null || ad.getLineItemId() == 0 || !ad.hasAdContent()) {
            ret.errorMessage = "selectAds did not return an ad";
        } else if (ad.getAdSlotType() != mSlotType) {
            ret.errorMessage = "wrong ad slot type";
        }
        return ret;
    }

    /**
     * Test to see if the client targeting parameters specified for this view request
     * are valid with the client targeting criteria that exists for the ad.
     *
     * @param ad An instance of LineItem.
     *
     * @return True if there are no client targeting parameters or if they match.  Otherwise return false.
     */
    protected boolean isClientTargetingValid(LineItem ad) {
        boolean result = true;

        // An ad without client targeting always passes, whatever local parameters are set.
        // Otherwise the parameters are flattened into a fresh map on every call.
        if (ad.hasClientTargeting()) {
            Map<String, Object> targetingItems = new HashMap<>();
            mLocalTargeting.addToMap(targetingItems);
            result = ad.getClientTargeting().evaluate(targetingItems);
        }

        return result;
    }

    /**
     * Resolution order is ad impression id, then result request id, then fallbackRequestId, then a
     * random UUID, so the result is never null. Example: with a null result and a null fallback,
     * it returns a new UUID string.
     */
    protected String getImpressionId(AdSlotResult result, String fallbackRequestId) {
        String impressionId = null;
        if (result != null) {
            if (result.ad != null) {
                impressionId = result.ad.getImpressionId();
            }

            if (impressionId == null) {
                // fallback to ad request id
                impressionId = result.requestId;
            }
        }

        if (impressionId == null) {
            // it is still possible to have null impression id
            // at this point we pick a value: either fallbackRequestId, or a random UUID
            impressionId = fallbackRequestId;
        }

        if (impressionId == null) {
            impressionId = UUID.randomUUID().toString();
        }

        return impressionId;
    }

    /**
     * This is the place where we have the final unfulfilled mask.
     * It will return server mask OR'd with client bits. Specifically:
     * - if SERVER set bitmask to result.serverUnfulfilledBitmask
     * - else set to 0
     * - if mClientTargetingFailed, add the client targeting bit
     * - if mProviderFailed, add the provider bit
     *
     * @param result may be null if an error happened early.
     * @return the final unfulfilled mask
     */
    protected String getUnfulfilledMask(AdSlotResult result) {
        AdEvent.UnfulfilledBitmask mask;
        // An empty server mask is treated the same as a missing result and starts from a fresh
        // mask.
        if (result == null  || TextUtils.isEmpty(result.serverUnfulfilledBitmask)) {
            mask = new AdEvent.UnfulfilledBitmask();
        } else {
            mask = new AdEvent.UnfulfilledBitmask(result.serverUnfulfilledBitmask);
        }

        // client targeting cause code
        if (mClientTargetingFailed) {
            // Client bits are added on top of the server mask, so both sources show up in the
            // final value.
            mask.addCauseCode(28);
        }

        // provider cause code
        if (mProviderFailed) {
            mask.addCauseCode(29);
        }

        return mask.getBitmask();
    }

    protected LineItem getAd(AdSlotResult result) {
        return (result != null) ? result.ad : null;
    }

    /**
     * This is to be notified when a creative adapter is created.
     *
     * @param creativeAdapter The adapter instantiated
     */
    protected void onCreatedCreativeAdapter(final CreativeAdapter creativeAdapter) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onCreatedCreativeAdapter(mActivityContext, creativeAdapter);
            }
        });
    }

    /**
     * This call should be made once a view was created.
     *
     * @param view The view where the ad content is displayed.
     */
    public void onCreatedView(final View view, final CreativeAdapter creativeAdapter) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onCreatedView(view, creativeAdapter);
            }
        });
    }

    /**
     * This call should be made before a creative is loaded and shown.
     * @param creativeAdapter the creative adapter
     */
    protected void onBeforeShow(final CreativeAdapter creativeAdapter, final AdContainer adContainer) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onBeforeShow(creativeAdapter, adContainer);
            }
        });
    }

    /**
     * This call should be made just before an ad is reused.
     */

    protected void onBeforeReuse(final CreativeAdapter creativeAdapter) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onBeforeReuse(creativeAdapter);
            }
        });
    }

    /**
     * This call should be made just before an ad is destroyed.
     */

    protected void onBeforeDestroy(final CreativeAdapter creativeAdapter) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onBeforeDestroy(creativeAdapter);
            }
        });
    }

    /**
     * Map AdServices in the AdServiceMap to their LifeCycle interface.
     */
    protected void forEachLifeCycleService(AdLifeCycleServiceAction action) {
        // Services that are not AdLifeCycleService are skipped. HashMap iteration order is
        // unspecified, so services are called in no guaranteed order.
        if (mAdServiceMap != null) {
            for (AdService s : mAdServiceMap.values()) {
                if (s instanceof AdLifeCycleService) {
                    AdLifeCycleService service = (AdLifeCycleService) s;
                    action.perform(service);
                }
            }
        }
    }

    /**
     * Clears the per-load counters, timings and failure flags so one load's state does not leak
     * into the next.
     */
    protected void setInternalAdParametersToInitial() {
        mCreativesAttempted = 0;
        mLoadCompleteTime = 0;
        mProviderFailed = false;
        mClientTargetingFailed = false;
        mLoadStartTime = 0;
    }
}
