/*
 * Drives one full-screen ad slot through two linked state machines, a load state and a display
 * state, from the request until the ad is dismissed. show() checks the precached-only rules and
 * the memory threshold, reports the attempt, then either opens the container or shows a loading
 * spinner until the creative adapter calls back. Callbacks from the creative adapter and the
 * container are matched by identity against the current adapter and container. Those callbacks
 * move both states forward and send load, impression, backgrounding and failure events to the
 * report service. The end paths funnel into adCompleted and reset, which restore volume, destroy
 * the adapter on the handler's thread and return the states to IDLE; destroy is deferred while a
 * display is under way.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.AdVolumeSettings;
import com.meldelix.sdk.mobileads.util.MemoryUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Subclasses supply the timeouts and the delegate notifications, while this base holds the shared
 * state. It registers itself with InterstitialAdContainerDelegateProvider, and the id it gets back
 * is what presentContainer passes to the activity intent or to the translucent dialog.
 */
abstract class BaseInterstitialController extends BaseAdSlotController implements
        InterstitialAdContainerDelegate, CreativeAdapterDelegate {

    private static final String LOG_TAG = BaseInterstitialController.class
            .getSimpleName();

    /**
     * Operation labels passed to notifyDelegateFailedMemoryThreshold: PRECACHE when the memory
     * check fails during a load, SHOW when it fails during show().
     */
    private String PRECACHE = "PRECACHE", SHOW = "SHOW";

    /**
     * Result of the slot's ad request. presentContainer, onLoadedAd, adDidAppear and the close
     * handlers read mAdResult.ad without a null check, so those paths require a result to be set.
     */
    protected AdSlotResult mAdResult;
    /**
     * Created lazily by getAndUpdateRequestId and kept until setInternalAdParametersToInitial
     * clears it, so loadAd and show within one cycle report the same id.
     */
    protected String mRequestId;

    /**
     * Callbacks that carry any other adapter instance are ignored by the identity checks in the
     * CreativeAdapterDelegate methods. destroyCreativeAdapter sets it back to null.
     */
    protected CreativeAdapter mCreativeAdapter = null;

    /**
     * Set only by onAdContainerCreated, and only while the load state is AD_READY. Container
     * callbacks that do not match this reference are ignored.
     */
    private AdContainer mAdContainer;

    /**
     * At most one confirm dialog is kept. A new one first dismisses the old one, and reset
     * dismisses any that remains.
     */
    private AlertDialog mConfirmDismissDialog = null;
    /**
     * Spinner shown while a live show waits for its creative. It is removed and nulled by
     * dismissProgressDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set when destroy is called while the display state is not IDLE. The next state-resetting
     * reset then calls destroy instead of clearing the ad parameters.
     */
    protected boolean mDestroyDeferred = false;
    /**
     * Makes onAdCompleted fire once per cycle. It also lets onAdContainerCreated close a container
     * that arrives after the ad was already completed.
     */
    protected boolean mAdCompleted;
    /**
     * Shared by handleAdFailure and adDidAppear, so each cycle sends either the failure reports or
     * the impression reports, whichever comes first, and never both.
     */
    boolean mDidReportImpression;
    /**
     * The pending delayed backgrounded-ad report. It is kept so the next hide or
     * stopAllPendingDialogAndEvents can cancel it.
     */
    private Runnable mReportBackgroundedAdRunnable = null;

    protected Interstitial.DisplayState mDisplayState;
    protected Interstitial.LoadState mLoadState;

    protected AdEvent.RestartState mRestartState;
    protected AdEvent.FailedLoadAdCause mFailedLoadAdCause;

    // timestamps
    long mLastContainerHiddenTime;
    /**
     * Timestamps are epoch milliseconds from System.currentTimeMillis and are zeroed by
     * setInternalAdParametersToInitial. A zero hidden time means the container has not been hidden
     * yet this cycle, so no resume is reported.
     */
    long mLastContainerVisibleTime;
    /**
     * Zero means the container was never opened. handleAdFailure then reports a show-creative time
     * of 0.
     */
    long mOpenContainerTime;
    long mLoadCreativeStartTime;
    long mAttemptStartTime;
    /**
     * Restarted by adDidAppear and on each visible callback while displayed, so a backgrounded
     * report measures only the latest visible stretch.
     */
    long mDisplayStartTime;

    /**
     * True when loadAd starts while the display state is IDLE. show() sets WAITING_FOR_AD before
     * calling loadAd, so a load started by show() counts as live.
     */
    private boolean mIsPrecache = false; // this indicates whether the current
                                         // ad was
    // precached or shown live

    protected boolean mRewardCreditGranted = false; // will be set to true
                                                    // after the
                                                    // INCENTIVIZED_AD_CREDIT is
                                                    // fired

    private final InterstitialAdContainerDelegateProvider.InterstitialAdContainerDelegateId mInterstitialContainerDelegateId;

    /**
     * Taken from the constructor parameters and may be null; onIncentivizedAdCredit checks for
     * null before adding credit.
     */
    protected IncentivizedCreditQueue mIncentivizedCreditQueue;

    /**
     * Volume is set to the ad's level in presentContainer and restored as the first step of every
     * reset.
     */
    private final AdVolumeSettings mVolumeSettings;

    /**
     * Puts both state groups back to their initial values, then registers with the delegate
     * provider to obtain the id that the container routes use. The credit queue comes from the
     * parameters.
     */
    public BaseInterstitialController(Context context,
            BaseInterstitialControllerParameters params) {
        super(context, params);

        setInternalStatesToInitial();
        setInternalAdParametersToInitial();

        mInterstitialContainerDelegateId = InterstitialAdContainerDelegateProvider
                .onDelegateCreated(this);

        mIncentivizedCreditQueue = params.mIncentivizedCreditQueue;

        mVolumeSettings = new AdVolumeSettings(context);

        AdLog.m(LOG_TAG, "constructor called " + getAdSlotName() + " ", getActivityContext());
    }

    public AdContainer getAdContainer() {
        return mAdContainer;
    }

    void setAdContainer(AdContainer adContainer) {
        mAdContainer = adContainer;
    }

    Interstitial.DisplayState getDisplayState() {
        return mDisplayState;
    }

    Interstitial.LoadState getLoadState() {
        return mLoadState;
    }

    long getAttemptStartTime() {
        return mAttemptStartTime;
    }

    long getDisplayStartTime() {
        return mDisplayStartTime;
    }

    /**
     * Only updates the state, the timer and the request id, then reports the load; the creative
     * adapter is started separately by loadAdCreative.
     */
    void loadAd() {
        AdLog.m(LOG_TAG, "loading " + getAdSlotName() + " ", getActivityContext());
        mLoadState = Interstitial.LoadState.LOADING_AD;
        mLoadStartTime = System.currentTimeMillis();
        mIsPrecache = mDisplayState == Interstitial.DisplayState.IDLE; // user
                                                                       // pressed
                                                                       // precache
        getAndUpdateRequestId();
        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(),
                mRequestId, mIsPrecache);
    }

    abstract void startCreativeLoadTimeout();

    /**
     * Starts the timeout before the adapter load, so a failure reported synchronously by loadAd
     * finds a timeout to cancel. The adapter must already be set here.
     */
    void loadAdCreative() {
        mLoadCreativeStartTime = System.currentTimeMillis();
        startCreativeLoadTimeout();
        mCreativeAdapter.loadAd(getActivityContext());
    }




    /**
     * Starts a display attempt. It returns early on a busy slot, on a failure of the memory check,
     * or on the precached-only cases; otherwise it loads and then either presents the container or
     * shows a spinner.
     */
    void show(Activity activity, boolean precachedOnly) {
        AdLog.d(LOG_TAG, "show: precachedOnly=" + precachedOnly + ", displayState="
                + mDisplayState);

        // Any state other than IDLE means an attempt is pending or on screen, so the call is
        // dropped without a delegate callback.
        if (mDisplayState != Interstitial.DisplayState.IDLE) {
            AdLog.d(LOG_TAG, "  ==> display state is not IDLE, bailing!");
            return;
        }

        // A live show after a failed precache starts over: reset(true) forces the states back even
        // though the display is IDLE. With precachedOnly the FAILED state is kept so the branch
        // below can report it.
        if ((mLoadState == Interstitial.LoadState.FAILED) && !precachedOnly) {
            AdLog.d(LOG_TAG, "show: loadState == FAILED and not precachedOnly, calling reset(true)");
            reset(true);
        }

        // Moving off IDLE here also keeps adCompleted from taking its idle early return when a
        // failure below ends the attempt.
        mDisplayState = Interstitial.DisplayState.WAITING_FOR_AD;
        mAttemptStartTime = System.currentTimeMillis(); // make sure this is
                                                        // updated before check
                                                        // for precachedOnly
                                                        // problem below
        getAndUpdateRequestId();

        // Zero when nothing has been loaded. Otherwise it is the time since the load began; for
        // example, a load at 1000 ms and a show at 4500 ms give 3500.
        long cacheDurationMS = 0;
        if (mLoadState != Interstitial.LoadState.IDLE) {
            cacheDurationMS = System.currentTimeMillis() - mLoadStartTime;
        }

        // Prefers the line item's impression id and falls back to the request id when no ad has
        // been resolved yet.
        String impressionId;
        if (mAdResult != null && mAdResult.ad != null) {
            impressionId = mAdResult.ad.getImpressionId();
        } else {
            impressionId = mRequestId;
        }

        getReportService().reportAttemptAd(getAdSlotName(), getAdSlotType(),
                mLoadState.getJsonValue(), cacheDurationMS, 0, impressionId);
        if (MeldelixAdsManager.memoryFeatureEnabled) {
            HashMap<String, Object> memInfo = MemoryUtils.getWithinMemoryThresholdInfo(
                    getActivityContext(), "Showing " + getAdSlotName());
            getReportService().reportMemoryStats(getAdSlotName(), null,
                    AdEvent.MemoryState.BeforeShow, (Long) memInfo.get("USED_PSS"),
                    (Long) memInfo.get("AVAILABLE_PSS"),
                    MeldelixAdsManager.getMemoryThreshold(), (Long) memInfo.get("THRESHOLD_PSS"),
                    (Long) memInfo.get("TOTAL_DEVICE_MEM"), (String) memInfo.get("MESSAGE"));
            // Over the threshold, the attempt fails with MemoryThreshold. handleAdFailure then
            // notifies with SHOW and completes the cycle.
            if (MeldelixAdsManager.isMemoryThresholdEnabled() && !(Boolean) memInfo.get("IS_WITHIN_MEMORY_THRESHOLD")) {
                AdEvent.FailedAdCause adCause = AdEvent.FailedAdCause.MemoryThreshold;
                handleAdFailure(adCause, (String) memInfo.get("MESSAGE"), false);
                return;
            }
        }

        // deal with don't have ad call case and precachedOnly case
        if (precachedOnly) {
            // The pending load is left running: the display goes straight back to IDLE and
            // adCompleted and reset are not called, so the creative can still finish precaching.
            if (mLoadState == Interstitial.LoadState.LOADING_AD) {
                mDisplayState = Interstitial.DisplayState.IDLE; // neither
                                                                // opening nor
                                                                // displaying yet
                getReportService().reportFailedAd(
                        getAdSlotName(),
                        mAdResult,
                        getAdSlotType(),
                        System.currentTimeMillis() - mAttemptStartTime,
                        0,
                        AdEvent.FailedAdCause.AdAbandoned,
                        "game called i12.show with precachedOnly and we were still loading.",
                        0);
                getReportService().reportUnavailable(getAdSlotName(),
                        impressionId, mAdResult,
                        AdEvent.FailedAdCause.AdAbandoned);
                notifyDelegateFailedToDisplayAd(false);
                return;
            } else if (mLoadState == Interstitial.LoadState.IDLE) {
                handleAdFailure(AdEvent.FailedAdCause.NoAd,
                        "game called i12.show with precachedOnly flag without ever trying to precache",
                        false);
                return;
            } else if (mLoadState == Interstitial.LoadState.FAILED) {
                // Maps the stored load failure: Unfulfilled stays Unfulfilled, and any other
                // cause, including null, becomes LoadFailed.
                handleAdFailure(
                        mFailedLoadAdCause == AdEvent.FailedLoadAdCause.Unfulfilled ? AdEvent.FailedAdCause.Unfulfilled
                                : AdEvent.FailedAdCause.LoadFailed,
                        "game called i12.show with precachedOnly flag but precache failed",
                        false);
                return;
            }
        }

        // Every live show that passes the checks above reports a load here, with mIsPrecache false
        // because the display is already WAITING_FOR_AD.
        loadAd();

        // The display timeout starts before presenting; adDidAppear or
        // stopAllPendingDialogAndEvents cancels it.
        startDisplayTimeout();

        // Follows the load state as it stands after loadAd. A ready creative is opened at once; a
        // loading one gets the spinner, and onLoadedAd opens the container later.
        if (mLoadState == Interstitial.LoadState.AD_READY) {
            presentContainer(activity);
        } else if (mLoadState == Interstitial.LoadState.LOADING_AD) {
            presentLoadingDialog(activity);
        }

    }

    /**
     * Ends the current cycle: it fires the completion hook once, closes any container, and then
     * either returns to IDLE while loading continues or resets.
     */
    protected void adCompleted(boolean continueLoading) {

        AdLog.m(LOG_TAG, "completed " + getAdSlotName() + " ", getActivityContext());

        // A fully idle slot has nothing to finish, so repeated completion calls after a reset
        // return here.
        if ((mDisplayState == Interstitial.DisplayState.IDLE)
                && (mLoadState == Interstitial.LoadState.IDLE)) {
            return;
        }

        // The hook runs once per cycle, because mAdCompleted stays true until
        // setInternalAdParametersToInitial clears it.
        if (!mAdCompleted) {
            onAdCompleted();
        }
        mAdCompleted = true;
        // Closing the container leads to its destroyed callback, which is ignored once reset has
        // nulled mAdContainer. With no container while a non-direct ad is opening, the states are
        // left alone, and onAdContainerCreated later sees mAdCompleted and then closes and resets.
        if (mAdContainer != null) {
            mAdContainer.closeAd();
        } else if ((mDisplayState == Interstitial.DisplayState.OPENING_CONTAINER)
                && !isDirect()) {
            /*
             * Case of a user pressing back during the open delay.
             */
            return;
        }

        // Only a pending show is reset to IDLE here; the loader stays alive for the next attempt.
        if (getClientConfigOptions().isContinueLoadingEnabled()
                && continueLoading) {
            // On this case, we should not reset after trying to continue
            // loading. Instead, set the
            // new parameters for the desired state. The reset has already been
            // done by the caller of
            // this method, if necessary.
            if (mDisplayState == Interstitial.DisplayState.WAITING_FOR_AD) {
                // Case of a game calling show() on a failed precache, but not
                // checking the return boolean of show().
                mDisplayState = Interstitial.DisplayState.IDLE;
                stopAllPendingDialogAndEvents();
                // No reset call should be done in this case.
                // This would cause any pending creative precache to be
                // cancelled.
                return;
            } else {
                // Any other display state is logged and falls through to the full reset below.
                AdLog.e(LOG_TAG,
                        "Unexpected DisplayState " + mDisplayState + " while continuing loading.");
            }
        }
        // continueLoading == false, continueLoading not enabled or we are under
        // memoryThreshold, ready to reset.
        reset();
    }

    /**
     * Empty hook for subclasses, called at most once per cycle before the container is closed.
     */
    protected void onAdCompleted() {
    }

    /**
     * @param cause
     *            the failed precaching cause
     */
    protected void handleAdLoadFailure(AdEvent.FailedLoadAdCause cause,
            String message) {
        // A memory failure reports the failed load with PRECACHE, but it leaves the load state as
        // it was and does not fail a pending show.
        if (cause == AdEvent.FailedLoadAdCause.MemoryThreshold) {
            getReportService().reportFailedLoadAd(
                    getAdSlotName(),
                    mAdResult,
                    getAdSlotType(),
                    mIsPrecache,
                    System.currentTimeMillis() - mLoadStartTime,
                    cause,
                    message,
                    mCreativesAttempted,
                    mDisplayState.getEventState(),
                    mRestartState);
            notifyDelegateFailedMemoryThreshold(PRECACHE);
        } else {
            boolean continueLoading = false;
            // Only a load in progress moves to FAILED. A late failure in any other load state
            // skips straight to the pending-attempt check.
            if (mLoadState == Interstitial.LoadState.LOADING_AD) {
                mLoadState = Interstitial.LoadState.FAILED;
                mFailedLoadAdCause = cause;
                getReportService().reportFailedLoadAd(
                        getAdSlotName(),
                        mAdResult,
                        getAdSlotType(),
                        mIsPrecache,
                        System.currentTimeMillis() - mLoadStartTime,
                        cause,
                        message,
                        mCreativesAttempted,
                        mDisplayState.getEventState(),
                        mRestartState);
                notifyDelegateFailedToLoadAd();
                // With continue loading enabled, a timeout flips the state straight back to
                // LOADING_AD, and the cause becomes LoadingContinued, so the pending show is
                // failed with continueLoading true.
                if (getClientConfigOptions().isContinueLoadingEnabled()
                        && cause == AdEvent.FailedLoadAdCause.Timeout) {
                    // In case of timeouts, try to load again. This should allow
                    // the SDK to reload from another network.
                    mLoadState = Interstitial.LoadState.LOADING_AD;
                    mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadingContinued;
                    continueLoading = true;
                }
            }

            // A pending show is failed as well. The mapping is Unfulfilled to Unfulfilled and
            // AdAbandoned to AdAbandoned; for example, Timeout, like every other cause, becomes
            // LoadFailed.
            if ((mDisplayState == Interstitial.DisplayState.WAITING_FOR_AD)
                    || (mDisplayState == Interstitial.DisplayState.OPENING_CONTAINER)) {
                // fail the pending attempt
                AdEvent.FailedAdCause adCause = AdEvent.FailedAdCause.LoadFailed;
                if (cause == AdEvent.FailedLoadAdCause.Unfulfilled) {
                    adCause = AdEvent.FailedAdCause.Unfulfilled;
                } else if (cause == AdEvent.FailedLoadAdCause.AdAbandoned) {
                    adCause = AdEvent.FailedAdCause.AdAbandoned;
                }
                handleAdFailure(adCause, message, continueLoading);
            }
        }
    }

    /**
     * Fails the current display attempt. It reports at most once per cycle, notifies the delegate
     * on every call, and then completes the cycle through adCompleted.
     */
    protected void handleAdFailure(AdEvent.FailedAdCause cause, String message,
            boolean continueLoading) {
        // Only timeouts reach here with continueLoading true, so the continue report always names
        // Timeout. It is timed from the attempt start.
        if (continueLoading) {
            getReportService().reportContinueLoadAd(getAdSlotName(),
                    mAdResult, getAdSlotType(), mIsPrecache,
                    System.currentTimeMillis() - mAttemptStartTime,
                    AdEvent.FailedLoadAdCause.Timeout, message, mCreativesAttempted,
                    mDisplayState.getEventState(), mRestartState, !mDidReportImpression);
        }

        // Skipped when an impression or an earlier failure was already reported this cycle; the
        // flag is set first so that nested calls do not report again.
        if (!mDidReportImpression) {
            mDidReportImpression = true;
            long showCreativeMS;
            // A zero open time means the container was never opened, as when the activity creation
            // timed out, so the show time is 0.
            if (mOpenContainerTime == 0) {
                // Create activity timed out before being shown
                showCreativeMS = 0;
            } else {
                showCreativeMS = System.currentTimeMillis() - mOpenContainerTime;
            }
            getReportService().reportFailedAd(
                    getAdSlotName(),
                    mAdResult,
                    getAdSlotType(),
                    System.currentTimeMillis() - mAttemptStartTime,
                    0,
                    cause,
                    message,
                    showCreativeMS);

            String reportedID = getImpressionId(mAdResult, mRequestId);


            // Unfulfilled goes to a separate report with the result's mask; every other cause is
            // reported as unavailable.
            if (cause == AdEvent.FailedAdCause.Unfulfilled) {
                getReportService().reportUnfulfilled(getAdSlotName(), reportedID,
                                getUnfulfilledMask(mAdResult));
            } else {
                getReportService().reportUnavailable(getAdSlotName(), reportedID,
                                mAdResult, cause);
            }
        }
        // The delegate is told on every call, even when the reports above were skipped.
        if (cause == AdEvent.FailedAdCause.MemoryThreshold) {
            notifyDelegateFailedMemoryThreshold(SHOW);
        } else {
            notifyDelegateFailedToDisplayAd(continueLoading);
        }
        // Passing continueLoading on lets adCompleted return a waiting show to IDLE without
        // destroying the adapter that is still loading.
        adCompleted(continueLoading);
    }

    // Dialogs

    private void presentLoadingDialog(Activity activity) {
        // TODO - should we set the cancel listener?
        Context globalApplicationContext = getActivityContext();
        // Falls back to the context from getActivityContext when no activity is given.
        Context context = (activity != null) ? activity
                : globalApplicationContext;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        // remove backdim on progress dialog
        mProgressDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable by the user, so only dismissProgressDialog removes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The field is nulled even when dismiss throws, so a later call does nothing.
     */
    void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                // eating exception, because we don't want force closes from
                // progress dialogs
                AdLog.e(LOG_TAG, "Could not properly dismiss progress dialog",
                        e);
            }
            mProgressDialog = null;
        }
    }

    /**
     * Empty hook; adDidAppear calls it when closing is not yet allowed.
     */
    void startCloseDelay() {
    }

    /**
     * Empty hook, called from stopAllPendingDialogAndEvents.
     */
    void cancelCloseDelay() {
    }

    /**
     * Makes the display call on the ad container.
     *
     * @param activity
     *            the foreground activity which will present the ad as modal; if
     *            null, the global application context will be used to show the
     *            ad directly on top of the current window
     */
    private void presentContainer(Activity activity) {
        // Repeated calls while the container is already opening are ignored, so the container is
        // not launched twice.
        if (mDisplayState != Interstitial.DisplayState.OPENING_CONTAINER) {
            mDisplayState = Interstitial.DisplayState.OPENING_CONTAINER;
            mOpenContainerTime = System.currentTimeMillis();

            mVolumeSettings.setDesiredVolume(getVolumeForAd());

            if (mAdResult.ad.isIncentivized()) {
                getReportService().reportActivityStarted(mAdResult.ad);
            }

            // Time from the show request until the line item is about to be shown.
            long showLineItemMS = System.currentTimeMillis() - mAttemptStartTime;

            getReportService().reportShowLineItem(getAd(mAdResult),
                    showLineItemMS);

            Context context = (activity != null) ? activity
                    : getActivityContext();

            // There are three routes. A direct adapter shows itself; a translucent ad with an
            // Activity context uses a dialog over that activity; anything else starts
            // InterstitialActivity. FLAG_ACTIVITY_NEW_TASK is required by Android when the context
            // is not an Activity.
            if (isDirect()) {
                mCreativeAdapter.showDirectAd();
            } else if (mCreativeAdapter != null
                    && mCreativeAdapter.isAdTranslucent()
                    && context instanceof Activity) {
                // In the case that the context is an activity and we are
                // dealing with a transparent ad
                // instead of trying to launch a new intent, use a translucent
                // dialog over the original activity
                Dialog dialog = new InterstitialTranslucentDialog(context,
                        mInterstitialContainerDelegateId.getId());
                dialog.show();
            } else {
                Intent intent = new Intent(context, InterstitialActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("DELEGATE_ID",
                        mInterstitialContainerDelegateId.getId());
                context.startActivity(intent);
            }

        }
    }

    /**
     * Looks the adapter class up by name through reflection and reads its network fields only if
     * the current adapter is an instance of it; otherwise both values stay null. It then stores
     * the last full-screen impression details.
     */
    private void setAdImpressionDetails() {
        String network = null;
        String networkCreativeId = null;
        Class<?> moPubInterstitialCreativeAdapterClass = ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubInterstitialCreativeAdapter");
        if (moPubInterstitialCreativeAdapterClass != null && moPubInterstitialCreativeAdapterClass.isAssignableFrom(mCreativeAdapter.getClass())) {
            ReflectionMethod getNetworkMethod = new ReflectionMethod(moPubInterstitialCreativeAdapterClass, "getNetwork");
            network = (String)getNetworkMethod.invokeObject(mCreativeAdapter);
            ReflectionMethod getNetworkCreativeIdMethod = new ReflectionMethod(moPubInterstitialCreativeAdapterClass, "getNetworkCreativeId");
            networkCreativeId = (String)getNetworkCreativeIdMethod.invokeObject(mCreativeAdapter);
        }
        DefaultAdLocalStorage.setLastFullscreenAdImpressionDetails(getActivityContext(),
                new AdImpressionDetails(mAdResult.ad, network, networkCreativeId));
    }

    /**
     * Clears every pending UI element and timer of a cycle; reset calls it when it resets the
     * states.
     */
    void stopAllPendingDialogAndEvents() {
        dismissProgressDialog();
        cancelDisplayTimeout();
        cancelCreativeLoadTimeout();
        cancelCloseDelay();
        cancelPendingReportBackgrounded();
    }

    /**
     * Reuses the existing id and creates a random UUID only when none is set, so repeated calls
     * within a cycle return the same value.
     */
    protected String getAndUpdateRequestId() {
        if (mRequestId == null) {
            mRequestId = UUID.randomUUID().toString();
        }
        return mRequestId;
    }

    /**
     * Stale adapters are ignored. Load time is measured from loadAd and creative time from
     * loadAdCreative; for example, loadAd at 0, the creative at 300 and a callback at 1200 give
     * 1200 and 900.
     */
    @Override
    public void onLoadedAd(CreativeAdapter creativeAdapter) {
        if (mCreativeAdapter == creativeAdapter) {
            mLoadState = Interstitial.LoadState.AD_READY;
            mLoadCompleteTime = System.currentTimeMillis();
            getReportService().reportLoadedAd(
                    mAdResult.ad,
                    mIsPrecache,
                    false,
                    (System.currentTimeMillis() - mLoadStartTime),
                    (System.currentTimeMillis() - mLoadCreativeStartTime),
                    mCreativesAttempted,
                    mDisplayState.getEventState(),
                    mRestartState);
                getReportService().reportLoadedAdDetails(mAdResult.ad, mRequestId,
                    creativeAdapter.getNetworkRequestID(),
                    creativeAdapter.getNetworkType(),
                    creativeAdapter.getNetworkCreativeId(),
                    creativeAdapter.getAdGroupId());
            notifyDelegateLoadedAd();

            // If a show is waiting, the spinner is removed and the container is presented with a
            // null activity, so the context from getActivityContext is used.
            if (getDisplayState() == Interstitial.DisplayState.WAITING_FOR_AD) {
                // if the show request is still pending, make the container
                // appear now
                dismissProgressDialog();
                presentContainer(null);
            }
        }
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter,
            String message) {
        if (mCreativeAdapter == creativeAdapter) {

            // The creative timeout is cancelled first so it cannot raise a second failure for the
            // same load.
            cancelCreativeLoadTimeout();
            // find out if this is a ProviderResponse
            if (mAdResult != null && mAdResult.ad != null && mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) {
                mProviderFailed = true;
                getReportService().reportFailedLoadLineItem(mAdResult.ad,
                    System.currentTimeMillis() - mLoadStartTime,
                    AdEvent.FailedLoadLineItemCause.ProviderFailed, message);
            } else {
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(
                    getAdSlotName(), mRequestId, null,
                    System.currentTimeMillis() - mLoadStartTime,
                    AdEvent.FailedLoadLineItemCause.LoadContentFailed, message);
            }

            handleAdLoadFailure(mFailedLoadAdCause, message);
        }
    }

    /**
     * A direct ad has no container, so its display callback goes straight to adDidAppear.
     */
    @Override
    public void onDisplayedDirectAd(CreativeAdapter creativeAdapter) {
        if (mCreativeAdapter == creativeAdapter) {
            adDidAppear();
        }
    }

    /**
     * A direct ad that fails to show ends the attempt with DisplayFailed and does not continue
     * loading.
     */
    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter) {
        if (mCreativeAdapter == creativeAdapter) {
            handleAdFailure(AdEvent.FailedAdCause.DisplayFailed, "onFailedToDisplayDirectAd", false);
        }
    }

    /**
     * A closed direct ad completes the cycle without continuing to load.
     */
    @Override
    public void onDirectAdClosed(CreativeAdapter creativeAdapter) {
        if (mCreativeAdapter == creativeAdapter) {
            adCompleted(false);
        }
    }

    /**
     * There is no adapter identity check here; the container is closed only when the line item
     * asks for it and a container exists.
     */
    @Override
    public void onClickedAd(CreativeAdapter creativeAdapter) {
        // Close the ad for click through ads if so specified in the line item
        if (mAdResult.ad.shouldCloseOnClickthrough() && mAdContainer != null) {
            mAdContainer.closeAd();
        }
    }

    /**
     * A container that arrives when no creative is ready, for example after a reset, is closed at
     * once.
     */
    @Override
    public void onAdContainerCreated(AdContainer adContainer) {
        if (mLoadState != Interstitial.LoadState.AD_READY) {
            adContainer.closeAd();
        } else {
            mAdContainer = adContainer;
            if (mAdCompleted) {
                // Even though the container was just born, there is still a
                // state in which we need to
                // close it when it is created.
                // this is the case where the user click on some creative link,
                // then quickly clicks close,
                // before the CreateContainer finishes.
                mAdContainer.closeAd();
                reset();
            } else {
                // onBeforeShow runs before the adapter draws into the container; adDidAppear then
                // records the display.
                onBeforeShow(mCreativeAdapter, adContainer);
                mCreativeAdapter.showAd(mAdContainer);
                adDidAppear();
            }
        }
    }


    /**
     * Resets only the state machines; ad data and timestamps are handled by
     * setInternalAdParametersToInitial.
     */
    void setInternalStatesToInitial() {
        mDisplayState = Interstitial.DisplayState.IDLE;
        mLoadState = Interstitial.LoadState.IDLE;
        mRestartState = AdEvent.RestartState.Never;
    }

    /**
     * Clears the per-cycle ad data. Zeroing the timestamps is what makes the zero checks in
     * handleAdFailure and the container callbacks work.
     */
    @Override
    protected void setInternalAdParametersToInitial() {
        super.setInternalAdParametersToInitial();
        mAdResult = null;
        mRequestId = null;

        mAdContainer = null;

        mDidReportImpression = false;

        mAdCompleted = false;

        mFailedLoadAdCause = null;

        // timestamps
        mLastContainerVisibleTime = 0;
        mLastContainerHiddenTime = 0;
        mOpenContainerTime = 0;
        mLoadCreativeStartTime = 0;
        mAttemptStartTime = 0;
        mDisplayStartTime = 0;
    }

    abstract void startDisplayTimeout();

    abstract void cancelDisplayTimeout();

    abstract void cancelCreativeLoadTimeout();

    abstract void notifyDelegateSkippedAd();

    /**
     * memOp is PRECACHE or SHOW.
     */
    abstract void notifyDelegateFailedMemoryThreshold(String memOp);

    abstract void notifyDelegateDisplayedAd();

    abstract void notifyDelegateDismissedAd();

    abstract void notifyDelegateLoadedAd();

    abstract void notifyDelegateFailedToLoadAd();

    /**
     * The flag is true only when a timed-out load is continuing.
     */
    abstract void notifyDelegateFailedToDisplayAd(boolean adWillContinueLoading);


    /**
     * Ignored unless the callback is for the current container.
     */
    @Override
    public void onAdContainerVisible(AdContainer adContainer) {
        if (mAdContainer == adContainer) {
            if (mCreativeAdapter != null) {
                mCreativeAdapter.onAdVisible();
            }
            mLastContainerVisibleTime = System.currentTimeMillis();
            // The display clock restarts only when the ad is already displayed, so a visible
            // callback during opening does not move it.
            if (mDisplayState == Interstitial.DisplayState.DISPLAYED_AD) {
                mDisplayStartTime = System.currentTimeMillis();
            }
            // A resume is reported only after a hide. The gap is visible time minus hidden time;
            // for example, hidden at 2000 and visible at 5000 give 3000.
            if (mLastContainerHiddenTime != 0) {
                // TODO confirm this works properly with hibernation states etc.
                getReportService().reportResumedAd(
                        mAdResult.ad,
                        mDisplayState.getEventState(),
                        (mLastContainerVisibleTime - mLastContainerHiddenTime),
                        false);
            }
        }
    }

    /**
     * Marks the ad as on screen. It stops the timeouts, records the impression once per cycle, and
     * notifies the delegate on every call.
     */
    void adDidAppear() {
        AdLog.m(LOG_TAG, "adDidAppear: slot=" + getAdSlotName() + " ", getActivityContext());
        if (MeldelixAdsManager.memoryFeatureEnabled) {
            HashMap<String, Object> memInfo = MemoryUtils.getWithinMemoryThresholdInfo(
                    getActivityContext(), "After showing " + getAdSlotName());
            getReportService().reportMemoryStats(getAdSlotName(), null,
                    AdEvent.MemoryState.AfterShow, (Long) memInfo.get("USED_PSS"),
                    (Long) memInfo.get("AVAILABLE_PSS"),
                    MeldelixAdsManager.getMemoryThreshold(), (Long) memInfo.get("THRESHOLD_PSS"),
                    (Long) memInfo.get("TOTAL_DEVICE_MEM"), (String) memInfo.get("MESSAGE"));
        }
        mDisplayState = Interstitial.DisplayState.DISPLAYED_AD;

        cancelDisplayTimeout();
        cancelCreativeLoadTimeout();

        // When closing is not yet allowed, the close delay hook is started instead of telling the
        // adapter.
        if (isCloseAllowed()) {
            mCreativeAdapter.onCloseAllowedChanged();
        } else {
            startCloseDelay();
        }

        mDisplayStartTime = System.currentTimeMillis(); // clean up if we
                                                        // refactor to make adDidAppear
                                                        // only get called when all delays done

        setAdImpressionDetails();

        // Impressions are reported once per cycle, and setting the flag also blocks any later
        // failure report for this cycle.
        if (!mDidReportImpression) {
            mDidReportImpression = true;

            getReportService().reportDisplayedAd(
                    mAdResult.ad,
                    (System.currentTimeMillis() - mAttemptStartTime),
                    (System.currentTimeMillis() - mOpenContainerTime),
                    0);
            // Each network field falls back to its placeholder when the adapter throws, so one
            // failing getter does not stop the report.
            String networkRequestID = "networkRequestID_missing";
            try {
                networkRequestID = mCreativeAdapter.getNetworkRequestID();
            } catch (Exception e) {}
            String networkType = "networkType_missing";
            try {
                networkType = mCreativeAdapter.getNetworkType();
            } catch (Exception e) {}
            String networkCreativeID = "networkCreativeId_missing";
            try {
                networkCreativeID = mCreativeAdapter.getNetworkCreativeId();
            } catch (Exception e) {}
            String adGroupId = "adGroupId_missing";
            try {
                adGroupId = mCreativeAdapter.getAdGroupId();
            } catch (Exception e) {}

            getReportService().reportImpression(mAdResult.ad, networkType, networkCreativeID);

            // For a precached ad, measures the time from load completion to display; a live show
            // reports 0.
            long loadToShowMS = mIsPrecache ?
                    (System.currentTimeMillis() - mLoadCompleteTime) : 0;
            getReportService().reportImpressionDetails(mAdResult.ad.getImpressionId(),
                    loadToShowMS, networkRequestID, networkType, networkCreativeID, adGroupId);
        }

        notifyDelegateDisplayedAd();
    }

    /**
     * Ignored unless the callback is for the current container.
     */
    @Override
    public void onAdContainerHidden(AdContainer adContainer) {
        if (mAdContainer == adContainer) {
            if (mCreativeAdapter != null) {
                mCreativeAdapter.onAdHidden();
            }
            mLastContainerHiddenTime = System.currentTimeMillis();
            if (mLastContainerVisibleTime != 0) {
                // Time since the last display start; for example, a display start at 10000 and a
                // hide at 25000 give 15000.
                final long displayTime = mLastContainerHiddenTime - mDisplayStartTime;
                // Visible time counts only while the display state is DISPLAYED_AD; otherwise it
                // is 0.
                long visibleTime = (mDisplayState == Interstitial.DisplayState.DISPLAYED_AD) ? displayTime : 0;
                final AdEvent.DisplayState displayState = mDisplayState.getEventState();
                // Only one backgrounded report is kept pending, so an earlier one is cancelled
                // first.
                cancelPendingReportBackgrounded();

                final long finalVisibleTime = visibleTime;
                mReportBackgroundedAdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // If a reset cleared the result during the wait, nothing is reported.
                        if (mAdResult != null) {
                            getReportService().reportBackgroundedAd(
                                    mAdResult.ad,
                                    displayState,
                                    0,
                                    displayTime,
                                    finalVisibleTime);
                        }
                    }
                };
                // The report fires after 10 seconds unless the next hide or
                // stopAllPendingDialogAndEvents removes it first.
                getHandler().postDelayed(mReportBackgroundedAdRunnable,
                        10000L);

            }
        }
    }

    /**
     * The field is nulled even when nothing was posted.
     */
    void cancelPendingReportBackgrounded() {
        if (mReportBackgroundedAdRunnable != null) {
            getHandler().removeCallbacks(mReportBackgroundedAdRunnable);
        }
        mReportBackgroundedAdRunnable = null;
    }

    /**
     * A destroyed current container completes the cycle; containers released by an earlier reset
     * no longer match and are ignored.
     */
    @Override
    public void onAdContainerDestroyed(AdContainer adContainer) {
        if (mAdContainer == adContainer) {
            adCompleted(false);
        }
    }

    /**
     * Closing is ignored while isCloseAllowed is false. When an adapter exists it decides, and it
     * may call onCreativeAdapterRequestClose.
     */
    @Override
    public void onUserRequestedClose(AdContainer adContainer) {
        if (mAdContainer == adContainer && isCloseAllowed()) {
            if (mCreativeAdapter != null) {
                mCreativeAdapter.requestClose();
            } else  {
                adCompleted(false);
            }
        }
    }
    /*
     * This method can be used by the creative adapter to notify the controller
     * that the incentive was displayed to the user. This is how the credit is
     * granted for the incentive.
     */
    @Override
    public void onIncentivizedAdCredit() {

        // Logs only when AdLog is enabled.
        if (AdLog.isEnabled())
            AdLog.i(LOG_TAG, "onIncentivizedAdCredit");

        // This check prevents the credit from being granted multiple times.
        if (mRewardCreditGranted) {
            return;
        }
        mRewardCreditGranted = true; // ok to set this to true - since we won't
                                     // allow this function to get called again
                                     // anyway

        LineItem ad = (mAdResult != null? mAdResult.ad : null);

        // Credit, the report and the toast need a line item whose reward has worth; otherwise only
        // the flag is set.
        if (ad != null) {
            IncentivizedReward reward = ad.getIncentivizedReward();
            if (reward != null && reward.hasWorth()) {
                getReportService().reportActivityClientComplete(ad);

                // The queue may be null, in which case the credit is not queued, but the report
                // and the toast still happen.
                if (mIncentivizedCreditQueue != null) {
                    mIncentivizedCreditQueue.addCredit(ad
                            .getIncentivizedCredit());
                }

                mCreativeAdapter.showToast(ad.getIncentivizedCongratsMsg(), ad.getToastDuration());
            }
        }
    }

    /**
     * An incentivized ad closed before its credit was granted asks for confirmation; otherwise the
     * container is closed when one exists.
     */
    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter) {
        if ((!mRewardCreditGranted) && mAdResult.ad.isIncentivized()) {
            handleIncentivizedCloseBeforeCredit();
        } else if (mAdContainer != null) {
            mAdContainer.closeAd();
        }
    }

    /*
     * This method is used to show a confirmation dialog if
     * the user clicked the close button of an incentivized ad before the reward
     * was actually granted.
     */
    protected void handleIncentivizedCloseBeforeCredit() {
        // Needs a container for the dialog's context, and any earlier dialog is dismissed first.
        if (getAdContainer() != null) {
            if (mConfirmDismissDialog != null) {
                mConfirmDismissDialog.dismiss();
                mConfirmDismissDialog = null;
            }
            // Whole seconds, truncated by integer division; for example, 12500 ms gives 12.
            final long mDurationInAd = (System.currentTimeMillis() - getDisplayStartTime()) / 1000;

            mConfirmDismissDialog = BaseCreativeAdapter.getConfirmDismissDialog(getAdContainer().getContext(),
                    mAdResult.ad,
                    new DialogInterface.OnClickListener() { // onClickListener for the ok button
                        // Confirming reports the cancel and ends the cycle without continuing to
                        // load.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getReportService().reportActivityCancelDialog(
                                    mAdResult.ad,
                                    mDurationInAd,
                                    true);
                            dialog.dismiss();
                            adCompleted(false);
                        }
                    },
                    new DialogInterface.OnClickListener() { // onClickListener for the cancel button
                        // Declining reports it and tells the adapter it is visible again,
                        // reversing the onAdHidden call below.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getReportService().reportActivityCancelDialog(
                                    mAdResult.ad,
                                    mDurationInAd,
                                    false);
                            mCreativeAdapter.onAdVisible();
                        }
                    });
            mConfirmDismissDialog.show();
            // The adapter is told it is hidden while the dialog covers it.
            mCreativeAdapter.onAdHidden();
        }
    }

    /**
     * Empty for this base class.
     */
    @Override
    public void handleSerialW2EProceed() {
        //To be implemented by serial w2euser
    }

    /**
     * False when no adapter is set.
     */
    protected final boolean isDirect() {
        return mCreativeAdapter != null ? mCreativeAdapter.isDirect() : false;
    }

    /**
     * Lets the subclass react through onBeforeDestroy before the adapter is destroyed and dropped.
     */
    void destroyCreativeAdapter() {
        if (mCreativeAdapter != null) {
            onBeforeDestroy(mCreativeAdapter);
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }
    }

    void reset(){
        reset(false);
    }

    /**
     * Ends a cycle. forceReset also resets the states and parameters when the display is already
     * IDLE.
     */
    void reset(boolean forceReset) {
        mVolumeSettings.restoreVolume();

        // A dismiss is reported and delegated only when the ad actually reached DISPLAYED_AD.
        if (mDisplayState == Interstitial.DisplayState.DISPLAYED_AD) {
            // generate the dismissed ad event
            getReportService().reportDismissedAd(
                    mAdResult.ad,
                    (System.currentTimeMillis() - mDisplayStartTime));

            // Call delegate to inform that ad is dismissed
            notifyDelegateDismissedAd();
        }

        if (mCreativeAdapter != null) {
            // Destroys inline on the handler's thread and posts otherwise. The posted run goes
            // through destroyCreativeAdapter's own null check, which covers an adapter already
            // cleared.
            if (Looper.myLooper() == getHandler().getLooper()) {
                destroyCreativeAdapter();
            } else {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        destroyCreativeAdapter();
                    }
                });
            }
        }

        // Without force, an idle display keeps its load state and ad parameters; only the adapter,
        // the confirm dialog and the reward flag are cleared.
        if (forceReset || (mDisplayState != Interstitial.DisplayState.IDLE)) {
            setInternalStatesToInitial();

            // A destroy requested while an ad was on screen runs now. It returns early because
            // destroy calls reset again from the now idle state.
            if (mDestroyDeferred) {
                mDestroyDeferred = false;
                destroy();
                return;
            }
            setInternalAdParametersToInitial();
            stopAllPendingDialogAndEvents();
        }
        if (mConfirmDismissDialog != null) {
            mConfirmDismissDialog.dismiss();
            mConfirmDismissDialog = null;
        }
        // Lets the next incentivized ad grant its credit.
        mRewardCreditGranted = false;
    }

    /**
     * Deferred while anything is pending or displayed; reset later performs it. Otherwise it
     * reports an unused ready ad, resets, and unregisters from the provider.
     */
    public void destroy() {

        if (getDisplayState() != Interstitial.DisplayState.IDLE) {
            mDestroyDeferred = true;
        } else {
            // A ready ad that is being thrown away is reported with the time since its load
            // completed.
            if (mLoadState == Interstitial.LoadState.AD_READY) {
                getReportService().reportDiscardedAd(
                        mAdResult.ad,
                        (System.currentTimeMillis() - mLoadCompleteTime),
                        AdEvent.DiscardCause.Destroyed);
            }

            reset();

            // After this, the delegate id passed to containers no longer refers to this controller
            // in the provider.
            InterstitialAdContainerDelegateProvider
                    .onDelegateDestroyed(mInterstitialContainerDelegateId);
        }
    }

    interface Interstitial {
        /**
         * The string values are what show() sends in the attempt report.
         */
        enum LoadState {
            IDLE("idle"),
            LOADING_AD("loading"),
            AD_READY("ready"),
            FAILED("failed");

            private final String mJsonValue;

            private LoadState(String jsonValue) {
                mJsonValue = jsonValue;
            }

            public String getJsonValue() {
                return mJsonValue;
            }

            /**
             * True for the two final load results, AD_READY and FAILED.
             */
            public boolean hasCompletedLoading() {
                return ((this == AD_READY) || (this == FAILED));
            }
        }

        enum DisplayState {
            IDLE, WAITING_FOR_AD, OPENING_CONTAINER, DISPLAYED_AD;

            /**
             * Maps each display state to the matching report enum, with DISPLAYED_AD falling
             * through to Displayed.
             */
            public AdEvent.DisplayState getEventState() {
                return this == IDLE ? AdEvent.DisplayState.Idle : this == WAITING_FOR_AD ? AdEvent.DisplayState.Waiting : this == OPENING_CONTAINER ? AdEvent.DisplayState.Opening : AdEvent.DisplayState.Displayed;
            }
        }
    }

}
