/*
 * start must run before beginUpdatingConfig, since it creates the handlers that
 * beginUpdatingConfig needs. Each run of mUpdateRunnable posts loadConfig to the main thread and
 * reposts itself on the given thread. onConfigLoaded swaps mValues for the parsed payload and
 * reports either success or the cause of failure. Every getter reads mValues with a default, so
 * the defaults apply before the first load and for any missing key. pause, resume and destroy
 * cancel or repost the runnable under this object's lock.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings, defaults until the ad engine sends its own. The ad engine answers a select-ads
 * call for the slot {@value #CONFIG_SLOT_NAME} with one line item whose content payload is the
 * settings' JSON, keyed by the names below. The load repeats every "configUpdateIntervalSeconds"
 * on the given thread, except while paused; a failed load keeps the settings in use.
 */
class DefaultAdConfiguration implements AdConfiguration {
    private static final String LOG_TAG = DefaultAdConfiguration.class.getSimpleName();
    /**
     * Both the slot requested from the remote service and the slot named in load reports.
     */
    static final String CONFIG_SLOT_NAME = "madConfiguration";

    /**
     * Its looper backs the update timer; it must already be started when start runs, since
     * getLooper gives null otherwise.
     */
    private final HandlerThread mHandlerThread;
    private Handler mHandler;
    private Handler mMainHandler;
    private Context mContext;
    private AdRemoteService mRemoteService;
    private AdReportService mReportService;
    /**
     * Replaced as a whole and never edited in place; volatile, so a getter on any thread sees
     * either the old or the new settings.
     */
    private volatile JSONObject mValues = new JSONObject();
    /**
     * mUpdating holds between beginUpdatingConfig and destroy, mPaused between pause and resume;
     * both are guarded by this object's lock.
     */
    private boolean mUpdating;
    private boolean mPaused;

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Same lock as pause, resume and destroy, so a run that slipped past removeCallbacks
            // still sees their flags and stops.
            synchronized (DefaultAdConfiguration.this) {
                if (!mUpdating || mPaused) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadConfig();
                    }
                });
                // Uses the interval in force now, before the posted load finishes; a new interval
                // takes effect from the next run. The default 3600 gives 3,600,000 ms.
                mHandler.postDelayed(this, getInt("configUpdateIntervalSeconds", 3600) * 1000L);
            }
        }
    };

    DefaultAdConfiguration(HandlerThread handlerThread) {
        mHandlerThread = handlerThread;
    }

    @Override
    public void start(Context context, AdsDelegate adsDelegate, ClientConfigOptions clientConfigOptions) {
        // The application context, used later for the package manager, outlives any activity
        // passed in.
        mContext = context.getApplicationContext();
        mHandler = new Handler(mHandlerThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setRemoteService(AdRemoteService remoteService) {
        mRemoteService = remoteService;
    }

    @Override
    public void setReportService(AdReportService reportService) {
        mReportService = reportService;
    }

    @Override
    public synchronized void beginUpdatingConfig() {
        // Starts the timer only once; before start (no handler) nothing happens, and while paused
        // resume posts the first run.
        if (!mUpdating && mHandler != null) {
            mUpdating = true;
            if (!mPaused) {
                mHandler.post(mUpdateRunnable);
            }
        }
    }

    @Override
    public synchronized void pause() {
        mPaused = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    @Override
    public synchronized void resume() {
        // Reposts only after a real pause while updating, so a resume alone does not start a
        // second chain; the first run then loads at once.
        if (mPaused && mUpdating && mHandler != null) {
            mHandler.post(mUpdateRunnable);
        }
        mPaused = false;
    }

    @Override
    public synchronized void destroy() {
        // Stops the chain; a load already posted to the main thread still runs.
        mUpdating = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    @Override
    public void setAdsDelegate(AdsDelegate adsDelegate) {
    }

    /**
     * Runs on the main thread, like the controllers' select-ads calls.
     */
    private void loadConfig() {
        // The request id links the load report to the select-ads call and its answer.
        final String requestId = UUID.randomUUID().toString();
        final long startTime = System.currentTimeMillis();
        mReportService.reportLoadConfig(CONFIG_SLOT_NAME, requestId);
        mRemoteService.selectAds(Collections.singletonList(CONFIG_SLOT_NAME), requestId, null, 1, new SelectAdsListener() {
            @Override
            public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
                onConfigLoaded(results, System.currentTimeMillis() - startTime);
            }

            // Player identity in the answer is not needed for the settings.
            @Override
            public void setPlayerId(String playerId) {
            }

            @Override
            public void setSnid(int snid) {
            }

            @Override
            public void setZid(String zid) {
            }
        });
    }

    private void onConfigLoaded(List<AdSlotResult> results, long loadMs) {
        // Only the first slot result and its first line item are read: no result gives cause
        // NoSelectAdsResult, a result without a usable item InvalidSelectAdsResult.
        AdSlotResult result = results.isEmpty() ? null : results.get(0);
        LineItem lineItem = result == null || result.ads.isEmpty() ? null : result.ads.get(0);
        if (lineItem == null || !lineItem.hasAdContent()) {
            mReportService.reportFailedLoadConfig(CONFIG_SLOT_NAME, result, loadMs,
                    result == null ? AdEvent.FailedLoadAdCause.NoSelectAdsResult : AdEvent.FailedLoadAdCause.InvalidSelectAdsResult,
                    "no configuration line item");
            return;
        }
        // Only the first content's payload is parsed.
        AdContent content = lineItem.getAdContents().get(0);
        try {
            // Assigned only after parsing succeeds, so a payload that is not a JSON object leaves
            // the settings in use.
            mValues = new JSONObject(content.getPayload());
            mReportService.reportLoadedConfig(lineItem, loadMs);
            AdLog.d(LOG_TAG, "Configuration version " + getConfigVersion() + " loaded");
        } catch (JSONException e) {
            mReportService.reportFailedLoadConfig(CONFIG_SLOT_NAME, result, loadMs,
                    AdEvent.FailedLoadAdCause.InvalidSelectAdsResult, "configuration is not JSON: " + e.getMessage());
        }
    }

    /**
     * org.json's opt methods give the default for a missing or unconvertible value and convert
     * numeric strings, so "60" reads as 60.
     */
    private int getInt(String key, int defaultValue) {
        return mValues.optInt(key, defaultValue);
    }

    private long getLong(String key, long defaultValue) {
        return mValues.optLong(key, defaultValue);
    }

    private double getDouble(String key, double defaultValue) {
        return mValues.optDouble(key, defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return mValues.optBoolean(key, defaultValue);
    }

    @Override
    public long getConfigVersion() { return getLong("version", 0); }

    @Override
    public int getMaxBannerLineItems() { return getInt("maxBannerLineItems", 5); }

    @Override
    public int getMaxInterstitialLineItems() { return getInt("maxInterstitialLineItems", 5); }

    @Override
    public int getMaxCustomContentLineItems() { return getInt("maxCustomContentLineItems", 5); }

    @Override
    public int getDefaultBannerRotationInterval() { return getInt("defaultBannerRotationInterval", 30); }

    @Override
    public int getProviderTimeout() { return getInt("providerTimeout", 10); }

    @Override
    public int getDefaultInterstitialAdFrequency() { return getInt("defaultInterstitialAdFrequency", 100); }

    @Override
    public int getPrecacheTTL() { return getInt("precacheTTL", 3600); }

    @Override
    public int getDefaultInterstitialCloseDelaySeconds() { return getInt("defaultInterstitialCloseDelaySeconds", 3); }

    @Override
    public int getDefaultInterstitialTimeoutSeconds() { return getInt("defaultInterstitialTimeoutSeconds", 10); }

    @Override
    public int getDefaultPrestitialLoadIntervalSeconds() { return getInt("defaultPrestitialLoadIntervalSeconds", 300); }

    @Override
    public boolean shouldRetryInterstitialLoad() { return getBoolean("retryInterstitialLoad", true); }

    @Override
    public boolean shouldRetryPrestitialLoad() { return getBoolean("retryPrestitialLoad", true); }

    @Override
    public boolean shouldRetryRewardedLoad() { return getBoolean("retryRewardedLoad", true); }

    @Override
    public long getLoadTimeoutSeconds() { return getLong("loadTimeoutSeconds", 30); }

    @Override
    public long getLoadRetryDurationSeconds() { return getLong("loadRetryDurationSeconds", 5); }

    @Override
    public float getLoadRetryBackoffExponent() { return (float) getDouble("loadRetryBackoffExponent", 2); }

    @Override
    public int getIncentivizedCreditRetryLimit() { return getInt("incentivizedCreditRetryLimit", 3); }

    @Override
    public int getIncentivizedCreditValidationRetryLimit() { return getInt("incentivizedCreditValidationRetryLimit", 3); }

    /**
     * The key lacks the InSeconds suffix of the method name.
     */
    @Override
    public double getIncentivizedCreditValidationInitialDelayInSeconds() { return getDouble("incentivizedCreditValidationInitialDelay", 0); }

    @Override
    public double getIncentivizedCreditValidationRetryDelayBase() { return getDouble("incentivizedCreditValidationRetryDelayBase", 2); }

    @Override
    public int getIncentivizedCreditRetryInterval() { return getInt("incentivizedCreditRetryInterval", 60); }

    @Override
    public double getSelectAdsRetryDelayInitial() { return getDouble("selectAdsRetryDelayInitial", 1); }

    @Override
    public double getSelectAdsRetryDelayMultiplier() { return getDouble("selectAdsRetryDelayMultiplier", 2); }

    @Override
    public int getSelectAdsRetryMax() { return getInt("selectAdsRetryMax", 3); }

    /**
     * The settings' "xPromoGames" maps game ids to package names; the ids of installed packages
     * are returned.
     */
    @Override
    public List<Long> getXPromoInstalledGames() {
        List<Long> installed = new ArrayList<>();
        JSONObject games = mValues.optJSONObject("xPromoGames");
        // No ids are iterated when the map is missing or start has not yet set the context.
        for (Iterator<String> ids = games == null || mContext == null ? Collections.<String>emptyIterator() : games.keys(); ids.hasNext(); ) {
            String id = ids.next();
            try {
                // Throws NameNotFoundException for an absent package, so only installed ones reach
                // the add; an id that is not a whole number is skipped as well.
                mContext.getPackageManager().getPackageInfo(games.optString(id), 0);
                installed.add(Long.parseLong(id));
            } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                // not installed, or not a game id
            }
        }
        return installed;
    }

    @Override
    public boolean isSelectAdsCacheEnabled() { return getBoolean("selectAdsCacheEnabled", false); }

    @Override
    public long getSelectAdsCacheTTL() { return getLong("selectAdsCacheTTL", 300); }

    @Override
    public List<String> getSelectAdsCacheBlacklist() {
        List<String> slots = new ArrayList<>();
        JSONArray blacklist = mValues.optJSONArray("selectAdsCacheBlacklist");
        // A missing array gives an empty list; non-string entries come back in their text form.
        for (int i = 0; blacklist != null && i < blacklist.length(); i++) {
            slots.add(blacklist.optString(i));
        }
        return slots;
    }

    @Override
    public long getSelectAdsCacheConnectionTimeout() { return getLong("selectAdsCacheConnectionTimeout", 10); }

    @Override
    public boolean shouldReportEvents() { return getBoolean("reportEvents", true); }

    @Override
    public int getReportEventsInterval() { return getInt("reportEventsInterval", 60); }

    @Override
    public long getEventRecordMax() { return getLong("eventRecordMax", 1000); }

    /**
     * Empty when unset, while the two payload getters below give null.
     */
    @Override
    public String getRedirectorHost() { return mValues.optString("redirectorHost", ""); }

    @Override
    public String getStandInPayload() { return mValues.optString("standInPayload", null); }

    @Override
    public String getStandInPayloadType() { return mValues.optString("standInPayloadType", null); }
}
