package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.mraid.MRAIDBridge;
import com.meldelix.sdk.mobileads.mraid.MRAIDContent;
import com.meldelix.sdk.mobileads.mraid.MRAIDDelegate;
import com.meldelix.sdk.mobileads.mraid.MRAIDSupportedFeatures;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of AdStandInLoadService.  Uses an MRAIDWebView
 * to load the stand-in ad content and logs whether loading succeeded.
 */
public class DefaultAdStandInLoadService implements AdStandInLoadService {
    /**
     * Tag for every AdLog call in this class, including those made by the inner delegate.
     */
    private static final String LOG_TAG = DefaultAdStandInLoadService.class.getSimpleName();

    /**
     * Set only in start(); onLoaded() and onFailedToLoad() log against this context, so it holds
     * whatever start() last stored.
     */
    private Context mContext;
    /**
     * Overwritten by each loadAd() call, so destroy() releases only the most recent view.
     */
    private MRAIDWebView mMRAIDWebView;
    private MRAIDContent mMRAIDContent;
    private AdConfiguration mConfiguration;

    /**
     * Only stores the configuration; nothing is loaded until start() or loadAd() runs.
     */
    public DefaultAdStandInLoadService(AdConfiguration configuration) {

        mConfiguration = configuration;
    }

    @Override
    public void start(Context context, AdsDelegate delegate, ClientConfigOptions configOptions) {

        // Always enable logging.
        mContext = context;
        AdLog.setEnabled(true);
        AdLog.setMemoryLogEnabled(true);

        AdLog.m(LOG_TAG, "Before loading in MRAID Stand-In Ad", context);
        // start() sets mContext before this call; calling loadAd() directly skips that assignment.
        loadAd(context);
    }

    /**
     * Delegate used to load the MRAIDContent for the view and notify the service
     * of successes or failures.
     */
    private class StandInMRAIDDelegate implements MRAIDDelegate {

        private Context mContext;
        private DefaultAdStandInLoadService mService;

        /**
         * Keeps a reference to the outer service so load results reach its public onLoaded() and
         * onFailedToLoad().
         */
        StandInMRAIDDelegate(Context context, DefaultAdStandInLoadService service) {

            mContext = context;
            mService = service;
        }

        @Override
        public void onLoaded(MRAIDWebView view) {

            AdLog.d(LOG_TAG, "Loaded Stand-In MRAIDWebView succesfully.");
            mService.onLoaded();
        }

        @Override
        public void onFailedToLoad(MRAIDWebView view) {

            AdLog.e(LOG_TAG, "Failed to load Stand-In MRAIDWebView.");
            mService.onFailedToLoad();
        }

        @Override
        public void credit(MRAIDWebView mraidWebView, String productId, String productName) {}
        @Override
        public MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView mraidWebView) {
            // Feature support is built from the context given at construction, which is the same
            // context passed to loadAd().
            return new MRAIDSupportedFeatures(mContext);
        }
        @Override
        public void proceed(MRAIDWebView mraidWebView) {}
        @Override
        public boolean showView(MRAIDWebView mraidWebView, View view) { return false; }
        @Override
        public void hideView(MRAIDWebView mraidWebView, View view) {}
        @Override
        public void openMRAID(MRAIDWebView mraidWebView, String url) {}
        @Override
        public void openURL(MRAIDWebView mraidWebView, String url) {}
        @Override
        public void close(MRAIDWebView mraidWebView) {}
        @Override
        public void collapse(MRAIDWebView mraidWebView) {}
        @Override
        public void useCustomClose(MRAIDWebView mraidWebView, boolean shouldUseCustomClose) {}
        @Override
        public void toast(MRAIDWebView mraidWebView, String message, int length) {}
        @Override
        public void report(MRAIDWebView mraidWebView, String event, JSONObject params) {}
        @Override
        public boolean expand(MRAIDWebView mraidWebView) { return false; }
        @Override
        public boolean resize(MRAIDWebView mraidWebView, JSONObject params, MRAIDBridge bridge) { return false; }
        @Override
        public boolean playVideo(MRAIDWebView mraidWebView, String url, PlayVideoCallback callback) { return false; }
        @Override
        public boolean showFacebookRequestDialog(Map<String, String> params, FacebookRequestDialogCallback callback) { return false; }
        @Override
        public void reportAdConsent(JSONObject params) { }

    }

    @Override
    public void destroy() {

        // Releases the web view, if a load made one, and drops the configuration, so loadAd()
        // cannot be called again after destroy().
        if (mMRAIDWebView != null) {
            mMRAIDWebView.destroy();
        }
        mMRAIDWebView = null;
        mConfiguration = null;
    }

    @Override
    public void pause() { /* NO-OP */ }

    @Override
    public void resume() { /* NO-OP */ }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) { /* NO-OP */ }

    @Override
    public void loadAd(Context context) {

        AdLog.d(LOG_TAG, "Starting loadAd of Stand-In Ad");

        // Convert AdConfiguration parameters into an AdContent object.
        String standInPayload = mConfiguration.getStandInPayload();
        // Both values are read from the configuration as-is; by org.json rules, put() with a null
        // value leaves that key out of the object.
        String standInPayloadType = mConfiguration.getStandInPayloadType();

        JSONObject standInJSON = new JSONObject();
        AdContent adContent;

        try {
            standInJSON.put("payload", standInPayload);
            standInJSON.put("payloadType", standInPayloadType);
            // AdContent reads the ad from this JSON, so the two keys "payload" and "payloadType"
            // must match what it expects.
            adContent = new AdContent(standInJSON);
        } catch (JSONException e) {
            AdLog.e(LOG_TAG, "Unable to create development mode ad content, " + e.getLocalizedMessage());
            // Returning here creates no new view or delegate, so no load callback follows, and
            // mMRAIDWebView still holds any earlier view.
            return;
        }

        // Create MRAIDContent with help from AdContent, then load the content into the view.
        mMRAIDContent = MRAIDContent.createFromAdContent(adContent, context);
        // The delegate is given the same context as the view, plus a reference back to this
        // service.
        StandInMRAIDDelegate mraidDelegate = new StandInMRAIDDelegate(context, this);
        mMRAIDWebView = new MRAIDWebView(context, mraidDelegate);
        mMRAIDWebView.setPlacementType(MRAIDWebView.PlacementType.Interstitial);
        // The result is not returned; it arrives later through the delegate's onLoaded() or
        // onFailedToLoad().
        mMRAIDWebView.loadMRAIDContent(mMRAIDContent);
    }

    /**
     * Called by the delegate after a successful load; it only writes a log entry using the context
     * stored by start().
     */
    public void onLoaded() {

        AdLog.m(LOG_TAG, "Loaded MRAIDWebView successfully", mContext);
    }

    /**
     * Called by the delegate when the view reports a failed load; like onLoaded(), it only logs.
     */
    public void onFailedToLoad() {

        AdLog.m(LOG_TAG, "Failed to load MRAIDWebView.", mContext);
    }

}
