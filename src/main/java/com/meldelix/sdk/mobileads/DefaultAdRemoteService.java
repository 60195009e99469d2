/*
 * Sends ad selection, event reports and reward validation requests to a remote ad engine, and
 * attaches an anonymous session token to each one. Every request goes through callAdEngine, which
 * builds one JSON of targeting and context values and then passes to callDapi. callDapi gets a
 * session from the auth handler on a worker thread, runs the call, and repeats it once with a
 * forced session refresh if the result carries an auth error. Ad selection and reward validation
 * can run again after a delay on the main-looper handler. start must run before any request,
 * because it creates the context, handlers and auth handler those paths read. destroy clears them,
 * and after that pending and new retries are dropped.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.AdEngineResult;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityCall;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityResult;
import com.meldelix.sdk.mobileads.adengine.ReportCall;
import com.meldelix.sdk.mobileads.adengine.ReportResult;
import com.meldelix.sdk.mobileads.adengine.SelectAdsCall;
import com.meldelix.sdk.mobileads.adengine.SelectAdsResult;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default AdRemoteService implementation.
 */
class DefaultAdRemoteService implements AdRemoteService {
    /**
     * Log tag name for this class.
     */
    private static final String LOG_TAG = DefaultAdRemoteService.class.getSimpleName();

    /**
     * Supplies the retry limits, delays, config version and installed game ids read by the
     * selection and reward paths.
     */
    protected final AdConfiguration mConfiguration;
    /**
     * Created once in the constructor and kept for the life of the service. Its values are written
     * into every call's JSON before the override and context values, and destroy empties it.
     */
    protected final AdTargetingParameters mGlobalTargetingParameters;

    /**
     * Kept here as well as on the auth handler, because the handler does not exist until start
     * runs.
     */
    protected String mAdEngineUrlOverride;
    protected AnonymousAuthorizationProvider mAuthProvider;
    /**
     * Stays null until start. selectAdsInternal, reportEvents and the player id lookup all depend
     * on it.
     */
    protected Context mContext;
    protected int mClientId;
    protected AdReportService mReportService;
    /**
     * Worked out once in start and sent as the device.userAgent context value on every selectAds
     * call.
     */
    protected String mUserAgent;
    /**
     * Runs every delayed retry. It is null before start and after destroy, and both retry
     * schedulers then return without posting anything.
     */
    protected Handler mMainHandler;
    protected HandlerThread mAuthWorkerThread;
    /**
     * Owns the cached anonymous session. When it is null, initializeUserSession fails each request
     * with an error instead of authenticating.
     */
    protected DapiAnonAuthHandler mAuthWorkerThreadHandler;
    
    /**
     * Receives the final outcome of a selection after any retries. The timing values are passed
     * along so the caller can report durations without keeping its own state.
     */
    protected interface SelectAdsInternalListener {
        public void onSuccess(SelectAdsResult result, List<String> slotNames, String requestId,
                AdTargetingParameters targetingParamOverrides, long callMs, long authMs,
                long selectAdsStartTime, long prepareSelectAdsTime, int retryCount);
        public void onFailure(SelectAdsResult result, List<String> slotNames,
                String requestId, AdTargetingParameters targetingParamOverrides, long callMs, long authMs,
                long selectAdsStartTime, long prepareSelectAdsTime, int retryCount, AdEvent.FailedSelectAdsCause failureCause);
    }
    
    /**
     * Construct an instance of this class.
     * @param authProvider The authorization provider to use.
     * @param configuration The ad configuration to use.
     * @param clientId The client id.
     * @param overrideAdEngineUrl Override the URL used to call AdEngine.
     */
    DefaultAdRemoteService(AnonymousAuthorizationProvider authProvider,
                           AdConfiguration configuration,
                           int clientId,
                           String overrideAdEngineUrl) {
        // Only stores its arguments. Threads, handlers and the user agent are created later, in
        // start.
        mConfiguration = configuration;
        mGlobalTargetingParameters = new AdTargetingParameters();
        mAdEngineUrlOverride = overrideAdEngineUrl;
        mAuthProvider = authProvider;
        mClientId = clientId;
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#setAdEngineUrlOverride(java.lang.String)
     */
    @Override
	public void setAdEngineUrlOverride(String adEngineUrlOverride) {
        mAdEngineUrlOverride = adEngineUrlOverride;
        // If start has already created the auth handler, the new URL is pushed to it right away.
        // Otherwise start hands it over later.
        if (mAuthWorkerThreadHandler != null) {
            mAuthWorkerThreadHandler.setAdEngineUrlOverride(adEngineUrlOverride);
        }
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#setReportService(com.meldelix.sdk.mobileads.AdReportService)
     */
    @Override
	public void setReportService(AdReportService reportService) {
        mReportService = reportService;
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#start(android.content.Context, com.meldelix.sdk.mobileads.AdsDelegate, com.meldelix.sdk.mobileads.config.ClientConfigOptions)
     */
    @Override
	public void start(final Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfiguration) {
        mContext = context;

        // Handlers built on the main looper run their posted retries on the main thread, whichever
        // thread scheduled them.
        mMainHandler = new Handler(context.getMainLooper());
        // This may construct a WebView, which Android requires on the UI thread, so start is best
        // called from the main thread.
        mUserAgent = getDefaultUserAgent(mContext);

        mAuthWorkerThread = new HandlerThread("DapiAuthWorkerThread");
        mAuthWorkerThread.start();

        // The callback runs when the session finishes. It reports a mobile session start, if a
        // report service is set, and logs the session's zid.
        mAuthWorkerThreadHandler = new DapiAnonAuthHandler(context, mAuthProvider, mAuthWorkerThread.getLooper(), new DapiAnonAuthHandler.SessionCallback() {
            @Override
            public void onComplete() {
                if (mReportService != null) {
                    mReportService.reportMobileSessionStart();
                }

                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, String.format("ZID: %s", mAuthWorkerThreadHandler.getUserSession().getZid()));
                }
            }
        });
        // Required here because the override may have been set before this handler existed, and
        // setAdEngineUrlOverride had nothing to forward it to then.
        mAuthWorkerThreadHandler.setAdEngineUrlOverride(mAdEngineUrlOverride);

        // Starts fetching a session right away, so the first ad request is more likely to find a
        // cached one in initializeUserSession.
        mAuthWorkerThreadHandler.refreshNow();
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#pause()
     */
    @Override
	public void pause() {

    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#resume()
     */
    @Override
	public void resume() {

    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#destroy()
     */
    @Override
	public void destroy() {
        if(mAuthWorkerThreadHandler != null) {
            // The auth handler is shut down and cleared first, so any request that starts
            // afterwards gets the unavailable error rather than using a stopped handler.
            mAuthWorkerThreadHandler.shutdown();
            mAuthWorkerThreadHandler = null;
        }

        mAuthWorkerThread.quit();
        mAuthWorkerThread = null;

        if(mMainHandler != null) {
            // Passing null removes every pending runnable, so scheduled reward validations and
            // selectAds retries never run and their listeners are never called.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }

        removeAllGlobalContextParameters();
    }

    /**
     * Together with the constant below, this marks the inclusive code range 40961 to 40964.
     * shouldRetryForCompleteActivityError treats codes in that range as never worth retrying.
     */
    private static final int E_W2E_EXCEEDED_LIMIT_FOR_TIME_PERIOD = 40961;
    private static final int E_W2E_REWARD_CLAIMED = 40964;

    /**
     * Runs one validation attempt for a credit. Depending on the response, it either schedules the
     * next attempt or settles the credit. The credit's notification count and in-progress flag
     * control both the retry and whether the listener is told about a failure.
     */
    private void completeActivityInternal(final Context context,
    		final IncentivizedCredit credit,
    		final CompleteActivityListener listener,
    		final int attempt) {

        CompleteActivityCall call = new CompleteActivityCall(context, credit, mClientId);
        final String adSlotName = credit.getAdSlotName();
        final String impressionId = credit.getImpressionId();

        if (mReportService != null) {
            mReportService.reportActivityRewardValidationStarted(adSlotName, impressionId);
        }

        // Passes null overrides, so only the global targeting values and the call's own context
        // values reach the engine.
        this.callAdEngine(call, null, new TimestampedCompletionBlock<CompleteActivityResult>() {
            @Override
            public void onComplete(final CompleteActivityResult result) {
                // A successful transport with a reward is the only case that reports success. A
                // successful transport without a reward is handled as a server-side error.
                if (result.isSuccess()) {
                    if (result.getReward() != null) {
                        if (mReportService != null) {
                            mReportService.reportActivityRewardValidationSuccess(adSlotName, impressionId);
                        }

                        listener.onCompleteActivitySuccess(result.getReward());
                    } else {
                        if (mReportService != null) {
                            mReportService.reportActivityRewardValidationFailed(adSlotName, impressionId);
                        }

                        // These defaults apply when the result has no errors array. A code of -1
                        // falls outside the non-retryable range, so it counts as retryable.
                        int errorCode = -1;
                        String errorMessage = "Unknown error";
                        boolean shouldRetryEnabledByServer = false;
                        boolean shouldRetryByServer = false;
                        try {
                            final JSONArray errors = result.getErrors();
                            if (errors != null && errors.length() > 0) {
                                // Only the first error in the array is read. If description is
                                // missing, getString throws after the code is set, so the message
                                // stays "Unknown error" and both server flags stay false.
                                final JSONObject error = errors.getJSONObject(0);
                                errorCode = error.optInt("code");
                                errorMessage = error.getString("description");
                                shouldRetryByServer = error.optBoolean("shouldRetry", false);
                                shouldRetryEnabledByServer = error.optBoolean("shouldRetryEnabled", false);
                            }
                        } catch (final JSONException e) {
                            if (AdLog.isEnabled()) {
                                AdLog.d(LOG_TAG, "Unexpected format of error message");
                            }
                        }

                        // When this branch returns, the in-progress flag is left true. The next
                        // attempt needs it, because shouldRetryForCompleteActivity requires it.
                        if (shouldRetryForCompleteActivity(shouldRetryEnabledByServer, shouldRetryByServer, errorCode, credit, attempt)) {
                            scheduleRetryForCompleteActivity(context, credit, listener, attempt + 1);
                            return;
                        } else if (shouldRetryEnabledByServer && !shouldRetryByServer) {
                            // server has responded for shouldRetry.. if it is false then set notification count to max to prevent retry from happen
                            credit.setNotificationCount(mConfiguration.getIncentivizedCreditRetryLimit());
                        } else if (!shouldRetryForCompleteActivityError(errorCode)) {
                            // Codes in the non-retryable range push the notification count to the
                            // limit, so the check below always reports this failure.
                            credit.setNotificationCount(mConfiguration.getIncentivizedCreditRetryLimit());
                        }

                        // Below the limit the listener hears nothing and the credit is only marked
                        // idle. For example, with a limit of 3 and a count of 1 after the last
                        // attempt for a retryable code, no callback is made.
                        if (credit.getNotificationCount() >= mConfiguration.getIncentivizedCreditRetryLimit()) {
                            listener.onCompleteActivityFailure(Integer.toString(errorCode), errorMessage);
                        }
                    }
                } else {
                    // A transport or auth failure is never retried here. It reaches the listener
                    // only if the credit's notification count has already reached the limit.
                    if (mReportService != null) {
                        mReportService.reportActivityRewardValidationFailed(adSlotName, impressionId);
                    }

                    if (credit.getNotificationCount() >= mConfiguration.getIncentivizedCreditRetryLimit()) {
                        listener.onCompleteActivityFailure(result.getErrorType(), result.getErrorMessage());
                    }
                }
                // Every path that does not schedule another attempt ends here, so the credit can
                // be picked up for validation again.
                credit.setExpValidationReqInProgress(false);
            }
        });
    }

    /**
     * Returns false only for codes 40961 to 40964. For example, 40962 gives false, while 40960 and
     * -1 both give true.
     */
    private boolean shouldRetryForCompleteActivityError(int errorCode) {
        return !(errorCode >= E_W2E_EXCEEDED_LIMIT_FOR_TIME_PERIOD && errorCode <= E_W2E_REWARD_CLAIMED);
    }
    
    private boolean shouldRetryForCompleteActivity(boolean shouldRetryEnabled, boolean shouldRetry, int errorCode, IncentivizedCredit credit, int attempt) {
        final int maxAttempt = mConfiguration.getIncentivizedCreditValidationRetryLimit();
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "shouldRetryForCompleteActivity for attempt:" + attempt + " maxAttempt: " + maxAttempt + " notification count: " + credit.getNotificationCount());
        }
        // When the server sends shouldRetryEnabled, its shouldRetry value decides in place of the
        // local code rule. For example, with a max of 3, the flag set, no server flags and code
        // 500: attempt 2 returns true and attempt 3 returns false.
        return (attempt < maxAttempt) && credit.isExpValidationReqInProgress()  && (shouldRetryEnabled ? shouldRetry : shouldRetryForCompleteActivityError(errorCode));
    }
    
    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#completeActivity(android.content.Context, com.meldelix.sdk.mobileads.model.IncentivizedCredit, com.meldelix.sdk.mobileads.adengine.CompleteActivityListener)
     */
    @Override
	public void completeActivity(final Context context, final IncentivizedCredit credit, final CompleteActivityListener listener) {
        // The first attempt goes through the same scheduler, so it waits the configured initial
        // delay rather than running immediately. The flag is set here as well as in addCredit,
        // because credits read back from storage do not carry it.
        credit.setExpValidationReqInProgress(true);
        // The first attempt is numbered 0, so the scheduler uses the initial delay rather than the
        // exponential one.
        scheduleRetryForCompleteActivity(context, credit, listener, 0);
    }

    private void scheduleRetryForCompleteActivity(final Context context, final IncentivizedCredit credit,
    		final CompleteActivityListener listener, final int attempt) {

        // Before start or after destroy the attempt is dropped, and the listener is never called
        // for this credit.
        if (mMainHandler == null) {
            return;
        }
        // Attempt 0 waits the configured initial delay, and later attempts wait base to the power
        // of the attempt number, in seconds. With base 2, attempts 1, 2 and 3 wait 2, 4 and 8
        // seconds.
        double delaySeconds = mConfiguration.getIncentivizedCreditValidationInitialDelayInSeconds();
        double base = mConfiguration.getIncentivizedCreditValidationRetryDelayBase();
        if (attempt > 0) {
            delaySeconds = Math.pow(base, attempt);
        }

        // The cast truncates, so 1.0005 seconds becomes 1000 ms.
        final long delayMs = (long)(delaySeconds * 1000);
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Scheduling completeActivityInternal for attempt:" + attempt + " with a delay of: " + delaySeconds + " and delayMs of: " + delayMs +
                    " notification count: " + credit.getNotificationCount());
        }

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper. The engine call itself is then started from the main
                // thread.
                DefaultAdRemoteService.this.completeActivityInternal(context, credit, listener, attempt);
            }
        }, delayMs);
    }

    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) {

    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#addGlobalContextParameter(java.lang.String, com.meldelix.sdk.mobileads.AdTargetingValue)
     */
    @Override
	public void addGlobalContextParameter(String key, AdTargetingValue value) {
        // Null keys and values are rejected here with NullPointerException, so the shared
        // parameter set never holds them.
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        if (value == null) {
            throw new NullPointerException("value == null");
        }

        mGlobalTargetingParameters.add(key, value);
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#removeGlobalContextParameter(java.lang.String)
     */
    @Override
	public void removeGlobalContextParameter(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        mGlobalTargetingParameters.remove(key);
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#removeAllGlobalContextParameters()
     */
    @Override
	public void removeAllGlobalContextParameters() {
        // destroy also calls this, so global targeting values do not outlive the service.
        mGlobalTargetingParameters.removeAll();
    }


    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#selectAds(java.util.List, java.lang.String, com.meldelix.sdk.mobileads.AdTargetingParameters, int, com.meldelix.sdk.mobileads.adengine.SelectAdsListener)
     */
    @Override
    public void selectAds(final List<String> slotNames,
                          final String requestId,
                          final AdTargetingParameters targetingParamOverrides,
                          final int maxLineItems,
                          final SelectAdsListener listener) {

        // The public path passes 0 for the connection timeout and disables retry. Its first
        // failure goes straight to onFailure.
        selectAdsInternal(
                slotNames,
                requestId,
                targetingParamOverrides,
                maxLineItems,
                0, // connectionTimeout
                false, // enableRetry
                0, // retryCount
                0, // maxRetries
                new SelectAdsInternalListener() {
		            @Override
		        	public void onSuccess(SelectAdsResult result, List<String> slotNames, String requestId,
		        			AdTargetingParameters targetingParamOverrides, long callMs, long authMs, long selectAdsStartTime, long prepareSelectAdsTime, int retryCount) {
		                // selectAdsStartTime is taken in the same selectAdsInternal run that made
		                // the call, so the duration covers that one attempt, including auth and
		                // the engine call.
		                final long durationMs = System.currentTimeMillis() - selectAdsStartTime;
		            	onComplete(result, requestId);
		                AdLog.d(LOG_TAG, "selectAds succeeded for requestId: " + requestId + " targetingParamOverrides: " + targetingParamOverrides + " and slotNames: " + Arrays.toString(slotNames.toArray()));
		                // The last-cached time is always reported as 0 on this path.
		                reportSelectAdsSuccess(slotNames, requestId, durationMs, callMs, authMs, prepareSelectAdsTime, 0);
		            }
		            @Override
		        	public void onFailure(SelectAdsResult result, List<String> slotNames, String requestId,
		        			AdTargetingParameters targetingParamOverrides, long callMs, long authMs, long selectAdsStartTime, long prepareSelectAdsTime, int retryCount,
		        			AdEvent.FailedSelectAdsCause failureCause) {
		                final long durationMs = System.currentTimeMillis() - selectAdsStartTime;
		            	onComplete(result, requestId);
		                AdLog.d(LOG_TAG, "selectAds failed for requestId: " + requestId + " targetingParamOverrides: " + targetingParamOverrides + " slotNames: " + Arrays.toString(slotNames.toArray()) + " and error message: " + result.getErrorMessage());
		                reportSelectAdsFailure(slotNames, requestId, durationMs, callMs, authMs, prepareSelectAdsTime, failureCause, result);
		            }
		            // Returns early without a listener or after destroy, though the report calls below
		            // still run.
		            // Session identifiers are set before onSelectAdsComplete so the listener can
		            // read them there.
		            private void onComplete(SelectAdsResult result, String requestId) {
		            	if (null == listener || mAuthWorkerThreadHandler == null) {
		            		return;
		            	}
		                final AnonymousSession session = mAuthWorkerThreadHandler.getUserSession();
		                if (session != null) {
		                	final String playerId = session.getPlayerIdFromClientStorage(mContext);
		                    listener.setPlayerId(playerId);
		                    listener.setSnid(session.getSnid());
		                    listener.setZid(session.getZid());
		                }
		                // The slot results are copied into a new list, in whatever order the map
		                // returns its values.
		                final Map<String, AdSlotResult> ads = result.getAds();
		                listener.onSelectAdsComplete(requestId, new ArrayList<AdSlotResult>(ads.values()));
		            }
                }
        );
    }

    /**
     * Protected implementation to default or override the AdEngine connection timeout.
     * @param slotNames Slot names.
     * @param requestId The request id.
     * @param targetingParamOverrides Override targeting parameters.
     * @param maxLineItems Max line items.
     * @param connectionTimeout Connection timeout.
     * @param enableRetry Enable retry or not.
     * @param retryCount Retry count.
     * @param maxRetries Maximum number of retries.
     * @param listener Listener.
     */
    protected void selectAdsInternal(final List<String> slotNames,
                          final String requestId,
                          final AdTargetingParameters targetingParamOverrides,
                          final int maxLineItems,
                          final int connectionTimeout,
                          final boolean enableRetry,
                          final int retryCount,
                          final int maxRetries,
                          final SelectAdsInternalListener listener) {
        // Captured before the empty check, but an empty request never uses it.
        final long selectAdsStartTime = System.currentTimeMillis();
        AdLog.d(LOG_TAG, "selectAds called for requestId: " + requestId + " targetingParamOverrides: " + targetingParamOverrides + " and slotNames: " + (slotNames == null ? "null" : Arrays.toString(slotNames.toArray())));

        // A null or empty slot list returns without calling the listener, so callers get no
        // completion for it.
        if (slotNames == null || slotNames.size() == 0) {
            AdLog.d(LOG_TAG, "Skipping selectAds() call because slotName is null or empty");
            return;
        }

        // The preparation time measures only the building of the call object and its context
        // values. It does not include auth or network time.
        final long prepareSelectAdsStartTime = System.currentTimeMillis();
        final SelectAdsCall call = new SelectAdsCall(mContext, slotNames, requestId, mClientId);
        call.setContextParameter("device.userAgent", mUserAgent);
        call.setContextParameter("client.maxWaterfallLineItems", maxLineItems);
        call.setContextParameter("madConfiguration.version", mConfiguration.getConfigVersion());
        call.setConnectionTimeout(connectionTimeout);
        final List<Long> installedGames = mConfiguration.getXPromoInstalledGames();
        // The game list is sent only when it has at least one id.
        if (!installedGames.isEmpty()) {
            call.setContextParameter("user.gamelist", new JSONArray(installedGames));
        }
        final long prepareSelectAdsTime = System.currentTimeMillis() - prepareSelectAdsStartTime;
        this.callAdEngine(call, targetingParamOverrides, new TimestampedCompletionBlock<SelectAdsResult>() {
            @Override
            public void onComplete(SelectAdsResult result) {
                // callMs and authMs are fields that callDapi fills in on the completion block
                // before it calls onComplete.
                handleSelectAdsInternalResult(result, slotNames, requestId, targetingParamOverrides, maxLineItems, callMs, authMs, selectAdsStartTime,
                		prepareSelectAdsTime, connectionTimeout, enableRetry, retryCount, maxRetries, listener);
            }
        });
    }
    
    protected void handleSelectAdsInternalResult(SelectAdsResult result, final List<String> slotNames, final String requestId,
            final AdTargetingParameters targetingParamOverrides, final int maxLineItems, long callMs, long authMs, long selectAdsStartTime,
            long prepareSelectAdsTime, int connectionTimeout, boolean enableRetry, int retryCount, int maxRetries, final SelectAdsInternalListener listener) {
    	// A failed result is classified first, and the cause decides whether a retry is allowed.
    	if (!result.isSuccess()) {
            final AdEvent.FailedSelectAdsCause failedCause = getFailedAdsCause(result);
            // A retry is scheduled only when the caller enabled it. In that case the listener is
            // not called until a later attempt settles.
            if (enableRetry && shouldRetry(failedCause, retryCount, maxRetries)) {
            	retrySelectAdsInternal(slotNames, requestId, targetingParamOverrides, maxLineItems, connectionTimeout, retryCount, maxRetries, listener);
            	return;
            }
            listener.onFailure(result, slotNames, requestId, targetingParamOverrides, callMs, authMs, selectAdsStartTime, prepareSelectAdsTime, retryCount, failedCause);
            return;
        }
        listener.onSuccess(result, slotNames, requestId, targetingParamOverrides, callMs, authMs, selectAdsStartTime, prepareSelectAdsTime, retryCount);
    }
    
    protected boolean shouldRetry(AdEvent.FailedSelectAdsCause failedCause, int retryCount, int maxRetries) {
    	// Offline and NoData are never retried. For example, retryCount 0, maxRetries 2 and cause
    	// Http gives true, while retryCount 2 gives false.
    	return retryCount < maxRetries && AdEvent.FailedSelectAdsCause.Offline != failedCause && AdEvent.FailedSelectAdsCause.NoData != failedCause;
    }
    
    protected void retrySelectAdsInternal(final List<String> slotNames,
                                          final String requestId,
                                          final AdTargetingParameters targetingParamOverrides,
                                          final int maxLineItems,
                                          final int connectionTimeout,
                                          int retryCount,
                                          final int maxRetries,
                                          final SelectAdsInternalListener listener) {
        // A missing handler drops the retry, and the listener never receives an outcome.
        if (mMainHandler == null) {
            return;
        }
        // The delay is initial seconds times 1000 times multiplier to the power of newRetryCount
        // minus 1. With initial 1 and multiplier 2, retries 1, 2 and 3 wait 1000, 2000 and 4000
        // ms.
        final int newRetryCount = retryCount + 1;
        long delayMs = 0;
        if (newRetryCount > 0) {
        	double delay = mConfiguration.getSelectAdsRetryDelayInitial() * 1000L *
        			Math.pow(mConfiguration.getSelectAdsRetryDelayMultiplier(), newRetryCount - 1);
        	delayMs = (long)delay;
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Re-entering selectAdsInternal takes a fresh start time and preparation time, so
            	// the reported timings describe only the last attempt.
            	selectAdsInternal(slotNames, requestId, targetingParamOverrides, maxLineItems, connectionTimeout, true, newRetryCount, maxRetries, listener);
            }
        }, delayMs);
    }

    /**
     * Returns the cause of failure for failed ad calls.
     * Uses the state of the application, connection information, and the data received to determine
     * the cause.
     * @param result The completion result.
     * @return FailedSelectAdsCause
     */
    protected AdEvent.FailedSelectAdsCause getFailedAdsCause(AdEngineResult result) {
        // The checks run in order and the first match wins. A device with no data network is
        // Offline even if the response also has a bad status. A 200 response with no auth errors
        // and no data is NoData, which shouldRetry never retries.
        return
        	!SimpleHttpRequest.isDataNetworkConnected(mContext) ? AdEvent.FailedSelectAdsCause.Offline :
        	result.getHttpResponse().getStatusCode() != 200 ? AdEvent.FailedSelectAdsCause.Http :
            result.hasCoreAuthExceptionError() ? AdEvent.FailedSelectAdsCause.AuthException :
            result.hasAuthSessionExpiredError() ? AdEvent.FailedSelectAdsCause.AuthExpired :
            !result.hasData() ? AdEvent.FailedSelectAdsCause.NoData :
            AdEvent.FailedSelectAdsCause.InvalidData;
    }

    protected void reportSelectAdsFailure(List<String> adSlotNames, String requestId, long selectAdsDuration,
    		long adengineMs, long authMs, long selectAdsPrepareMs, AdEvent.FailedSelectAdsCause cause, AdEngineResult result) {
        // Reporting is skipped when no report service has been set.
        if (mReportService != null) {
            mReportService.reportSelectAdsFailed(adSlotNames, requestId, selectAdsDuration, adengineMs, authMs,
            		selectAdsPrepareMs, cause, result.getErrorMessage());
        }
    }

    protected void reportSelectAdsSuccess(List<String> adSlotNames, String requestId, long selectAdsDuration,
    		long adengineMs, long authMs, long selectAdsPrepareMs, long selectAdsLastCachedMs) {
        // Reporting is skipped when no report service has been set.
        if (mReportService != null) {
            mReportService.reportSelectAdsCompleted(adSlotNames, requestId, selectAdsDuration, adengineMs, authMs,
            		selectAdsPrepareMs, selectAdsLastCachedMs);
        }
    }

    /* (non-Javadoc)
     * @see com.meldelix.sdk.mobileads.AdRemoteService#reportEvents(java.util.List, com.meldelix.sdk.mobileads.adengine.ReportEventsListener)
     */
    @Override
    public void reportEvents(final List<AdEvent> events, final ReportEventsListener listener) {
        // No retry happens here. The result's shouldRetry value is passed to the listener so it
        // can decide.
        ReportCall call = new ReportCall(mContext, events, mClientId);
        callAdEngine(call, null, new TimestampedCompletionBlock<ReportResult>() {
            @Override
            public void onComplete(ReportResult result) {
                if (result.isSuccess()) {
                    listener.onReportedEvents(events);
                } else {
                    listener.onFailedToReportEvents(events, result.shouldRetry(), result.getErrorMessage());
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private String getDefaultUserAgent(Context context) {
        // The lookup falls back in order: WebSettings on API 17 and later, then a temporary
        // WebView, then the http.agent system property.
        String userAgent = "";

        // Make a best effort to avoid creating a WebView to get the useragent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	userAgent = getDefaultUserAgentNewApi();
        }

        if (userAgent == null || TextUtils.isEmpty(userAgent)) {
            try {
                WebView webView = new WebView(context);
                userAgent = webView.getSettings().getUserAgentString();
                // The temporary WebView is destroyed as soon as its user agent string has been
                // read.
                webView.destroy();
            } catch (Exception ex) {
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Could not get default user agent from WebView", ex);
                }

                // This fallback runs only when creating the WebView or reading its settings
                // throws.
                userAgent = System.getProperty("http.agent");
            }
        }

        return userAgent;
    }

    @TargetApi(17)
    private String getDefaultUserAgentNewApi() {
        // Stays null if WebSettings throws, and the caller then falls back to the WebView.
        String userAgent = null;
        try {
        	userAgent = WebSettings.getDefaultUserAgent(mContext);
        }
        catch(Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Could not get default user agent from WebSettings", e);
            }
        }
        return userAgent;
    }

    /**
     * Initialize the user session.
     * @param listener The listener to notify on completion.
     */
    private void initializeUserSession(final DapiAnonAuthHandler.AnonAuthCallback listener) {
        // Before start or after destroy this reports an error, and callDapi turns that error into
        // a failed result.
        if (mAuthWorkerThreadHandler == null) {
            listener.onError("AuthWorker unavailable");
            return;
        }
        
        AnonymousSession userSession = mAuthWorkerThreadHandler.getUserSession();
        // mForceAuthRefresh comes from the callback. It is true only on the second pass that
        // callDapi makes after an auth error.
        if (userSession != null && !listener.mForceAuthRefresh) {
            // A cached session is reused without a refresh. A refresh is requested when no
            // session exists yet, or when the callback forces one after an auth error.
            listener.onSuccess(userSession);
        } else {
            // The listener receives the outcome of this refresh rather than the cached session.
            mAuthWorkerThreadHandler.refreshNow(listener);
        }
    }

    /**
     * Make a generic call to AdEngine.
     * @param call The DAPI call.
     * @param overrideTargetingParameters Override targeting parameters.
     * @param listener The result listener.
     */
    protected <Result extends AdEngineResult> void callAdEngine(
            final AdEngineMethodCall<Result> call,
            final AdTargetingParameters overrideTargetingParameters,
            final TimestampedCompletionBlock<Result> listener) {
        // A new object is built for each call, so values from one request never leak into another.
        final JSONObject parameters = new JSONObject();

        // Add parameters in this order:
        // 1.) Global targeting parameters
        mGlobalTargetingParameters.addToJSON(parameters);

        // 2.) Override targeting parameters
        if (overrideTargetingParameters != null) {
            overrideTargetingParameters.addToJSON(parameters);
        }

        // 3.) DAPI call's context parameters
        call.copyContextParameters(parameters);
        call.setAdEngineURLOverride(mAdEngineUrlOverride);
        // Debug mode follows whether logging is enabled.
        call.setDebugMode(AdLog.isEnabled());

        // The first pass uses false, which leaves room for one retry with a refreshed session.
        callDapi(call, false, listener);
    }

    /**
     * Kicks off a call for the "call" param against dapi, handles anon auth logic as well.
     * @param call The dapi call.
     * @param forceAuthRefresh If true, a result with auth errors is passed to the listener; if false, the call is retried once with a refreshed session.
     * @param listener The result listener.
     */
    private <Result extends AdEngineResult> void callDapi(
            final ApiCall<Result> call,
            final boolean forceAuthRefresh,
            final TimestampedCompletionBlock<Result> listener) {
    	// The auth time includes any wait for a session refresh.
    	final long authStartTime = System.currentTimeMillis();

        initializeUserSession(new DapiAnonAuthHandler.AnonAuthCallback(forceAuthRefresh) {
            @Override
            public void onSuccess(AnonymousSession session) {
            	// On a second pass this is measured again from that pass's own start, so the
            	// reported auth and call times describe only the last pass.
            	listener.authMs = System.currentTimeMillis() - authStartTime;
                final long callStartTime = System.currentTimeMillis();
                call.setToken(session.getApiToken());
                call.execute(new CompletionBlock<Result>() {
                    @Override
                    public void onComplete(Result result) {
                    	listener.callMs = System.currentTimeMillis() - callStartTime;
                        // The first auth error makes callDapi run the same call again with a
                        // forced refresh. An auth error on that second pass is returned as the
                        // result. So one callAdEngine runs the call at most twice.
                        if (result.hasAuthSessionExpiredError() || result.hasCoreAuthExceptionError()) {
                            if (forceAuthRefresh) {
                            	listener.callMs = System.currentTimeMillis() - callStartTime;
                                listener.onComplete(result);
                            } else {
                                callDapi(call, true, listener);
                            }
                            return;
                        }

                        listener.onComplete(result);
                    }
                });
            }

            @Override
            public void onError(String error) {
            	listener.authMs = System.currentTimeMillis() - authStartTime;
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Failed to initialize DAPI: " + error);
                }

                // An auth failure becomes a normal result of the call's own type. It therefore
                // reaches the same onComplete handlers as a server response, for example
                // getFailedAdsCause in selectAds.
                listener.onComplete(call.createResult(new SimpleHttpResponse(error)));
            }
        });
    }

    /**
     * Post a runnable to execute on the main thread.
     * @param runnable The runnable to execute.
     */
    protected void runOnMainThread(Runnable runnable) {
        // Requires start to have run and destroy not to have run, because mMainHandler is null
        // outside that window.
        mMainHandler.post(runnable);
    }
}
