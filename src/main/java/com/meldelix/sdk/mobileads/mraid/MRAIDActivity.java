/*
 * Shows one MRAID ad in its own activity and reports what happens to it. launchActivity checks its
 * inputs and registers the caller's delegate in a static registry under a new id. It then packs
 * the content, timings and report parameters into Intent extras and starts either this class or
 * the translucent one. onCreate reads the extras back, claims the delegate, builds a padded
 * container with a spinner and a hidden close button, starts loading an MRAIDWebView, and
 * schedules a load timeout and a close delay. Web view callbacks run through loadComplete,
 * showView, hideView, openURL and credit, and each ad event goes out through report. The delegate
 * hears the outcome exactly once, from notifyDelegateAdFinished.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.adengine.ReportCall;
import com.meldelix.sdk.mobileads.adengine.ReportResult;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.json.JSONObjectBuilder;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdEventFactory;
import com.meldelix.sdk.mobileads.mraid.util.MRAIDBaseDelegate;
import com.meldelix.sdk.mobileads.mraid.util.URLRedirect;
import com.meldelix.sdk.mobileads.resource.ZAPImage;
import com.meldelix.sdk.mobileads.service.ApiToken;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;
import com.meldelix.sdk.mobileads.video.ZAPVideoViewDelegate;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance shows a single ad. mLoadComplete, mFailed, mCloseDelayComplete and
 * mNotifiedDelegateAdFinished are only ever set to true, so a second load result or a second
 * finish notification has no effect.
 */
public class MRAIDActivity extends Activity {
    /**
     * Extra keys shared by launchActivity, which writes them, and onCreate, which reads them. Each
     * key must be written and read with the same value type, because a Bundle getter given a key
     * of another type returns its default.
     */
    static interface MRAIDActivityBundle {
        String URL = "com.meldelix.sdk.mobileads.mraid.URL";
        String HTML = "com.meldelix.sdk.mobileads.mraid.HTML";
        String BaseUrl = "com.meldelix.sdk.mobileads.mraid.BaseUrl";
        String LoadTimeoutSeconds = "com.meldelix.sdk.mobileads.mraid.LoadTimeoutSeconds";
        String CloseDelaySeconds = "com.meldelix.sdk.mobileads.mraid.CloseDelaySeconds";
        String CloseOnClickThru = "com.meldelix.sdk.mobileads.mraid.CloseOnClickThru";
        String Fullscreen = "com.meldelix.sdk.mobileads.mraid.Fullscreen";
        String SupportsInternal = "com.meldelix.sdk.mobileads.mraid.SupportsInternal";
        String ReportEventParameters = "com.meldelix.sdk.mobileads.mraid.ReportEventParameters";
        String ReportClientId = "com.meldelix.sdk.mobileads.mraid.ReportClientId";
        String ReportContextParameters = "com.meldelix.sdk.mobileads.mraid.ReportContextParameters";
        String ReportToken = "com.meldelix.sdk.mobileads.mraid.ReportToken";
        String ReportImpressionEvents = "com.meldelix.sdk.mobileads.mraid.ReportImpressionEvents";
        String DelegateId = "com.meldelix.sdk.mobileads.mraid.DelegateId";
    }

    /**
     * Outcome callbacks for whoever launched the ad. onDisplayed follows a successful load.
     * Exactly one of onDismissed or onFailedToDisplay comes from notifyDelegateAdFinished.
     * onWillOpenExternalURL fires on each link that URLRedirect manages to open. credit is
     * forwarded every time the ad calls it.
     */
    public interface MRAIDActivityDelegate {
        void onDisplayed();

        void onDismissed();

        void onFailedToDisplay();

        void onWillOpenExternalURL();

        void credit(String payload, String signature);
    }

    /**
     * Token, context JSON, event JSON and client id that every report call from the activity
     * carries. The string constructor rebuilds them in onCreate after they crossed the Intent as
     * strings; the object constructor is for callers that already hold parsed values.
     */
    public static class MRAIDReportParameters {
        private final ApiToken token;
        private final JSONObject contextParameters;
        private final JSONObject eventParameters;
        private final int clientId;

        /**
         * A null or unparsable context or event string leaves that field null and only logs it, so
         * reports still go out, just without those parameters. Token parsing is left entirely to
         * ApiToken.createTokenFromJSON.
         */
        public MRAIDReportParameters(final String tokenJSON, final String contextParameters, final String eventParameters,
                final int clientId) {
            this.token = ApiToken.createTokenFromJSON(tokenJSON);

            JSONObject contextParametersJSON;
            if (contextParameters != null) {
                try {
                    contextParametersJSON = new JSONObject(contextParameters);
                } catch (final JSONException e) {
                    contextParametersJSON = null;
                    Log.e(LOG_TAG, "Unexpected error parsing contextParameters JSON: " + contextParameters);
                }
            } else {
                contextParametersJSON = null;
            }
            this.contextParameters = contextParametersJSON;

            JSONObject adParametersJSON;
            if (eventParameters != null) {
                try {
                    adParametersJSON = new JSONObject(eventParameters);
                } catch (final JSONException e) {
                    adParametersJSON = null;
                    Log.e(LOG_TAG, "Unexpected error parsing eventParameters JSON: " + eventParameters);
                }
            } else {
                adParametersJSON = null;
            }
            this.eventParameters = adParametersJSON;

            this.clientId = clientId;
        }

        public MRAIDReportParameters(final ApiToken token, final JSONObject contextParameters, final JSONObject eventParameters,
                final int clientId) {
            this.token = token;
            this.contextParameters = contextParameters;
            this.eventParameters = eventParameters;
            this.clientId = clientId;
        }
    }

    private static final String LOG_TAG = MRAIDActivity.class.getSimpleName();

    /**
     * Seconds allowed for the web view to report onLoaded before the load counts as failed. It is
     * used when the extra is missing or is not positive.
     */
    private static final int DEFAULT_LOAD_TIMEOUT = 12;
    /**
     * Zero means the close button may appear as soon as the posted close-delay runnable runs.
     */
    private static final int DEFAULT_CLOSE_DELAY = 0;
    /**
     * Alpha of the black dimming drawn behind a non-fullscreen ad.
     */
    private static final int DEFAULT_ALPHA = 0x66; // 40%
    /**
     * Inset applied on all four sides of the container when the ad is not fullscreen.
     */
    private static final int DEFAULT_MARGIN = 0x14; // 20px

    /**
     * Hands delegate objects across the Intent boundary, since an interface instance can't be put
     * into extras. launchActivity adds an entry and onCreate removes it when it reads it. All
     * access synchronizes on the array itself.
     */
    private final static SparseArray<MRAIDActivityDelegate> sDelegates = new SparseArray<MRAIDActivityDelegate>();
    /**
     * Ids are handed out as 0, 1, 2 and so on. That fits onCreate, which treats the default of -1
     * as "no delegate".
     */
    private final static AtomicInteger sNextDelegateId = new AtomicInteger();

    /**
     * Stays null if onCreate found no delegate. Only notifyDelegateAdFinished checks for null; the
     * other callers run only after a web view exists, and one is created only once a delegate was
     * found.
     */
    private MRAIDActivityDelegate mDelegate = null;

    /**
     * Outer layer that paints the black or dimmed background; mContainerLayout sits inside it,
     * inset by the margin when not fullscreen.
     */
    private FrameLayout mPaddingLayout;
    private RelativeLayout mContainerLayout;
    private MRAIDWebView mWebView;
    /**
     * At most one extra view, such as a playing video, shown over the hidden web view.
     */
    private View mCustomView;
    /**
     * Completion callback from playVideo. It is set only when the video view was shown and is
     * cleared after its single use in hideView.
     */
    private MRAIDDelegate.PlayVideoCallback mVideoCallback;
    /**
     * Holds the load-timeout and close-delay runnables, so onDestroy can cancel both.
     */
    private Handler mHandler;

    private View mCloseButton;
    private View mProgressBar;

    /**
     * When true, any openURL call closes the ad, whether or not the link opened.
     */
    private boolean mCloseOnClickThru = false;
    private boolean mUseCustomClose = false;
    private boolean mCloseDelayComplete = false;
    private boolean mLoadComplete = false;
    private boolean mFailed = false;

    private boolean mNotifiedDelegateAdFinished = false;

    private boolean mReportImpressionEvents = false;
    private MRAIDReportParameters mReportParameters = null;
    /**
     * Limits click reporting to the first successfully opened link.
     */
    private boolean mReportedClick = false;
    /**
     * Limits the activityClientComplete report to the first credit.
     */
    private boolean mReportedCredit = false;

    /**
     * Reset in onCreate. A failure's duration is measured from this value, and the displayed event
     * reports mDisplayTime minus mStartTime as the load latency.
     */
    private long mStartTime = System.currentTimeMillis();
    private long mDisplayTime = System.currentTimeMillis();

    /**
     * Returns false and starts nothing when both url and html are empty, when delegate is null, or
     * when reportParameters is null. A true result only means startActivity was requested; whether
     * the ad actually displayed arrives later through the delegate.
     */
    public static boolean launchActivity(final Activity context, final String url, final String html, final String baseUrl,
            final int loadTimeoutSeconds, final int closeDelaySeconds, final boolean closeOnClickThru,
            final boolean supportsInternal, final boolean fullscreen, final MRAIDReportParameters reportParameters,
            final boolean reportImpressionEvents, final MRAIDActivityDelegate delegate) {
        boolean result;

        final String eventParameters;
        final String contextParameters;
        final JSONObject tokenJSON;
        final String token;

        // These checks run before addDelegate, so a rejected launch leaves no entry in the
        // registry.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(html)) {
            result = false;
        } else if (delegate == null) {
            result = false;
        } else if (reportParameters == null) {
            result = false;
        } else {
            // Save a reference to the listener so that it can be retrieved in the new activity
            final int delegateId = addDelegate(delegate);

            // Each JSON value is turned into a string, or stays null, because the extras carry
            // strings. onCreate parses them back with the string constructor of
            // MRAIDReportParameters.
            if (reportParameters.token != null) {
                tokenJSON = reportParameters.token.getToken();
            } else {
                tokenJSON = null;
            }

            if (reportParameters.contextParameters != null) {
                contextParameters = reportParameters.contextParameters.toString();
            } else {
                contextParameters = null;
            }

            if (reportParameters.eventParameters != null) {
                eventParameters = reportParameters.eventParameters.toString();
            } else {
                eventParameters = null;
            }

            if (tokenJSON != null) {
                token = tokenJSON.toString();
            } else {
                token = null;
            }

            Class<?> activityClass;
            // Both targets receive identical extras; only the activity class differs.
            if (fullscreen) {
                activityClass = MRAIDActivity.class;
            } else {
                activityClass = MRAIDActivityTranslucent.class;
            }

            final Intent intent = new Intent(context, activityClass);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.URL, url);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.HTML, html);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.BaseUrl, baseUrl);

            // The int and boolean overloads must match what onCreate reads with getInt and
            // getBoolean, or onCreate would fall back to its defaults.
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.LoadTimeoutSeconds,
                    loadTimeoutSeconds);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.CloseDelaySeconds,
                    closeDelaySeconds);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.CloseOnClickThru,
                    closeOnClickThru);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.Fullscreen, fullscreen);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.SupportsInternal,
                    supportsInternal);

            safedk_Intent_putExtra(intent, MRAIDActivityBundle.ReportEventParameters,
                    eventParameters);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.ReportClientId,
                    reportParameters.clientId);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.ReportContextParameters,
                    contextParameters);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.ReportToken, token);
            safedk_Intent_putExtra(intent, MRAIDActivityBundle.ReportImpressionEvents,
                    reportImpressionEvents);

            safedk_Intent_putExtra(intent, MRAIDActivityBundle.DelegateId, delegateId);

            // The wrapper skips a null intent, but this intent was just created and is never null.
            safedk_Activity_startActivity(context, intent);
            result = true;
        }

        return result;
    }

    /**
     * The id is taken atomically before the lock is held, so concurrent callers still get distinct
     * ids.
     */
    protected static int addDelegate(MRAIDActivityDelegate listener) {
        final int delegateId = sNextDelegateId.getAndIncrement();
        synchronized (sDelegates) {
            sDelegates.put(delegateId, listener);
        }
        return delegateId;
    }

    /**
     * Any missing requirement ends in loadComplete(false), which marks the ad as failed and
     * finishes. In that case no views or timers are created. When everything is present, the
     * layout is built first, then the web view starts loading, then both timers are posted.
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartTime = System.currentTimeMillis();

        // Volume control stream should be ad audio
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // getExtras could be null if something else was attempting to lunch this activity unexpectedly
        final Bundle parameters = safedk_Intent_getExtras(getIntent());
        // With no extras, mReportParameters and mDelegate both stay null, so the failure is
        // neither reported nor delivered to any delegate.
        if (parameters == null) {
            loadComplete(false);
        } else {
            // Parse activity parameters
            final String pageURL = parameters.getString(MRAIDActivityBundle.URL);
            final String html = parameters.getString(MRAIDActivityBundle.HTML);
            final String baseURL = parameters.getString(MRAIDActivityBundle.BaseUrl);

            // The defaults apply only when a key is absent. A zero or negative value that is
            // present gets replaced further down.
            int loadTimeoutSeconds = parameters.getInt(MRAIDActivityBundle.LoadTimeoutSeconds, DEFAULT_LOAD_TIMEOUT);
            int closeDelaySeconds = parameters.getInt(MRAIDActivityBundle.CloseDelaySeconds, DEFAULT_CLOSE_DELAY);

            boolean supportsInternal = parameters.getBoolean(MRAIDActivityBundle.SupportsInternal, false);
            boolean fullscreen = parameters.getBoolean(MRAIDActivityBundle.Fullscreen, false);

            final String eventParameters = parameters.getString(MRAIDActivityBundle.ReportEventParameters);
            // getInt without a default returns 0 when the key is absent.
            final int clientId = parameters.getInt(MRAIDActivityBundle.ReportClientId);
            final String contextParameters = parameters.getString(MRAIDActivityBundle.ReportContextParameters);
            final String token = parameters.getString(MRAIDActivityBundle.ReportToken);

            final boolean reportImpressionEvents = parameters.getBoolean(MRAIDActivityBundle.ReportImpressionEvents, false);
            // Built before the delegate and content checks, so a failure found below can still be
            // reported with these parameters.
            mReportParameters = new MRAIDReportParameters(token, contextParameters, eventParameters, clientId);
            mReportImpressionEvents = reportImpressionEvents;

            final int delegateId = parameters.getInt(MRAIDActivityBundle.DelegateId, -1);
            mCloseOnClickThru = parameters.getBoolean(MRAIDActivityBundle.CloseOnClickThru, false);

            // Claim and remove: the delegate can be taken only once. A later onCreate with the
            // same extras finds nothing and fails.
            if (delegateId >= 0) {
                synchronized (sDelegates) {
                    mDelegate = sDelegates.get(delegateId);
                    sDelegates.delete(delegateId);
                }
            }

            // Make sure that we have the URL to load and delegate to call
            if (TextUtils.isEmpty(pageURL) && TextUtils.isEmpty(html)) {
                loadComplete(false);
            } else if (mDelegate == null) {
                loadComplete(false);
            } else {
                // Hardware acceleration and transparency requires API 11+
                if (supportHardwareAcclerationAndTransparency()) {
                    Window window = getWindow();
                    window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }

                // Setup layout
                mPaddingLayout = new FrameLayout(this);
                // Fullscreen ads get a solid black background. Otherwise the 40% black dim and the
                // 20px margins let the screen behind show around the ad.
                if (fullscreen) {
                    mPaddingLayout.setBackgroundColor(Color.BLACK);
                } else {
                    mPaddingLayout.setBackgroundColor(Color.argb(DEFAULT_ALPHA, 0, 0, 0));
                }
                mContainerLayout = new RelativeLayout(this);
                mContainerLayout.setBackgroundColor(Color.TRANSPARENT);
                final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                if (!fullscreen) {
                    containerParams.setMargins(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
                }
                final FrameLayout paddingLayout = mPaddingLayout;
                final RelativeLayout containerLayout = mContainerLayout;
                if (paddingLayout != null && containerLayout != null) {
                    paddingLayout.addView(containerLayout, containerParams);
                }
                // The spinner and close button go into the container now. The web view is added
                // only after a successful load, which is why the close button is raised again at
                // that point.
                mProgressBar = createProgressBar(mContainerLayout);
                mCloseButton = createCloseButton(mContainerLayout);

                FrameLayout.LayoutParams paddingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                setContentView(mPaddingLayout, paddingParams);

                // Set window flags
                ((Activity) this).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

                // Fall back to defaults for invalid timings
                loadTimeoutSeconds = (loadTimeoutSeconds > 0) ? loadTimeoutSeconds : DEFAULT_LOAD_TIMEOUT;
                // For example, a load timeout of 0 becomes 12, so the timeout fires after 12000
                // ms. A close delay of -3 becomes 0, and a close delay of 5 stays 5.
                closeDelaySeconds = (closeDelaySeconds >= 0) ? closeDelaySeconds : DEFAULT_CLOSE_DELAY;

                // Create web view
                mWebView = new MRAIDWebView(this, new MRAIDActivityMRAIDDelegate());
                mWebView.setPlacementType(MRAIDWebView.PlacementType.Interstitial);
                mWebView.setMRAIDInternalEnabled(supportsInternal);
                final MRAIDContent content = new MRAIDContent(pageURL, baseURL, html, this);
                mWebView.loadMRAIDContent(content);

                if (!fullscreen) {
                    // Lets the dimmed background show through the page of a non-fullscreen ad.
                    mWebView.enableTransparentBackground();
                }

                // Schedule load timeout and close delay on the main looper: the web view is
                // attached only once loaded, and a detached view would hold them until then.
                mHandler = new Handler(Looper.getMainLooper());
                // If the load already succeeded, the guard in loadComplete makes this timeout a
                // no-op.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadComplete(false);
                    }
                }, loadTimeoutSeconds * 1000);
                // Even a delay of 0 is posted, so the close button and the back key become active
                // on a later turn of the main loop, not during onCreate.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onCloseDelayComplete();
                    }
                }, closeDelaySeconds * 1000);
            }
        }
    }

    /**
     * Pending timers are cancelled first, so neither loadComplete nor onCloseDelayComplete can run
     * against a torn-down activity. After that the views are cleared, the web view is destroyed
     * and any video is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mContainerLayout != null) {
            mContainerLayout.removeAllViews();
        }

        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        if (mCustomView instanceof ZAPVideoView) {
            ((ZAPVideoView) mCustomView).stop();
            mCustomView = null;
        }

        // notifyDelegateAdFinished runs only once, so calling it from both onStop and onDestroy is
        // harmless.
        if (isFinishing()) {
            notifyDelegateAdFinished();
        }
    }

    @Override
    protected void onStop() {
        // Usually the first place a finishing activity notifies the delegate, ahead of onDestroy.
        super.onStop();

        if (isFinishing()) {
            notifyDelegateAdFinished();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();

        // A video is resumed only after load completes, because until then it is kept hidden.
        if (mLoadComplete && (mCustomView instanceof ZAPVideoView)) {
            ((ZAPVideoView) mCustomView).start();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();

        if (mCustomView instanceof ZAPVideoView) {
            ((ZAPVideoView) mCustomView).pause();
        }
    }

    /**
     * Back is ignored until the close delay has passed. It does not check mUseCustomClose, so it
     * still closes an ad that hid the close button.
     */
    @Override
    public void onBackPressed() {
        if (mCloseDelayComplete) {
            close();
        }
    }

    /*
     * Internal Methods
     */

    JSONObject getEventParameters() {
        // Null when there are no report parameters or when the event JSON failed to parse;
        // AdEventFactory then receives null.
        return (mReportParameters != null) ? mReportParameters.eventParameters : null;
    }

    /**
     * When the ad asked for a custom close, the button stays hidden. The flag is still set, which
     * enables back and lets a later useCustomClose(false) show the button.
     */
    void onCloseDelayComplete() {
        mCloseDelayComplete = true;
        if (!mUseCustomClose) {
            mCloseButton.setVisibility(View.VISIBLE);
            mCloseButton.bringToFront();
        }
    }

    /**
     * Only the first call acts; later calls from the timeout or the web view change nothing. On
     * success it sends the optional impression, sends a displayed event with the load latency (for
     * example, started at 1000 ms and displayed at 3500 ms gives 2500), swaps the spinner for the
     * full-size web view, reveals a custom view shown early, and tells the delegate. On failure it
     * marks the ad as failed and closes.
     */
    void loadComplete(boolean success) {
        if (!mLoadComplete && !isFinishing()) {
            if (success) {
                mDisplayTime = System.currentTimeMillis();

                if (mReportImpressionEvents) {
                    report(AdEventFactory.impression(getEventParameters()));
                }
                final AdEvent displayedAd = AdEventFactory.displayedAd(getEventParameters(), mDisplayTime - mStartTime, 0);
                report(displayedAd);

                mContainerLayout.removeView(mProgressBar);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                final RelativeLayout containerLayout = mContainerLayout;
                final MRAIDWebView webView = mWebView;
                if (containerLayout != null && webView != null) {
                    containerLayout.addView(mWebView, params);
                }

                // The web view was just added above the close button, so the button is raised back
                // on top.
                mCloseButton.bringToFront();
                // showView hid any view added before the load finished; it becomes visible now.
                if (mCustomView != null) {
                    mCustomView.setVisibility(View.VISIBLE);
                }

                mDelegate.onDisplayed();
            } else {
                mFailed = true;
                close();
            }
        }
        // Set outside the condition, so a call skipped because the activity is finishing still
        // blocks any later result.
        mLoadComplete = true;
    }

    /**
     * The normal path relies on finish leading to onStop and onDestroy, which call
     * notifyDelegateAdFinished.
     */
    void close() {
        if (!isFinishing()) {
            // This will call notifyDelegateAdFinished
            finish();
        }

        // Without a window the lifecycle callbacks can't be relied on, so notify directly
        if (getWindow() == null) {
            notifyDelegateAdFinished();
        }
    }

    /**
     * Runs its body once. It tells the delegate, if there is one, and reports a dismissed event
     * timed from display, or a failed event timed from onCreate. The event is still reported when
     * there is no delegate.
     */
    void notifyDelegateAdFinished() {
        if (!mNotifiedDelegateAdFinished) {
            if (mDelegate != null) {
                if (mFailed) {
                    mDelegate.onFailedToDisplay();
                } else {
                    mDelegate.onDismissed();
                }
            }

            AdEvent event;
            if (!mFailed) {
                final long durationMs = (System.currentTimeMillis() - mDisplayTime);
                event = AdEventFactory.dismissedAd(getEventParameters(), durationMs);
            } else {
                final long durationMs = (System.currentTimeMillis() - mStartTime);
                event = AdEventFactory.failedAd(getEventParameters(), durationMs, 0, AdEvent.FailedAdCause.DisplayFailed,
                        "MRAIDActivity failed to dispaly ad");
            }

            report(event);
        }
        mNotifiedDelegateAdFinished = true;
    }

    /**
     * Returns false while finishing or while another custom view is present, so only one overlay
     * exists at a time. The web view is hidden rather than removed, so hideView can restore it.
     */
    boolean showView(View view) {
        boolean result = false;
        if (!isFinishing() && (mCustomView == null)) {
            mCustomView = view;
            // Keeps the view hidden until loadComplete(true) reveals it, so nothing shows over the
            // spinner.
            if (!mLoadComplete) {
                mCustomView.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            final RelativeLayout containerLayout = mContainerLayout;
            final View customView = mCustomView;
            if (containerLayout != null && customView != null) {
                containerLayout.addView(mCustomView, params);
            }

            mCloseButton.bringToFront();
            mWebView.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    /**
     * Ignores any view that is not the current one, for example a late callback from a video
     * already replaced or removed. The stored playVideo callback receives the result once and is
     * then dropped.
     */
    void hideView(View view, boolean completed, String error) {
        if (!isFinishing() && (view == mCustomView)) {
            mCustomView = null;
            mContainerLayout.removeView(view);
            mWebView.setVisibility(View.VISIBLE);

            if (mVideoCallback != null) {
                mVideoCallback.onComplete(completed, error);
                mVideoCallback = null;
            }
        }
    }

    /**
     * The delegate hears about every link that opened, but only the first one is reported as a
     * click. The close-on-click-through setting closes the ad even when URLRedirect could not open
     * the link.
     */
    void openURL(String url) {
        if (!isFinishing()) {
            URLRedirect urlRedirect = new URLRedirect(url);
            if (urlRedirect.open(this)) {
                mDelegate.onWillOpenExternalURL();
                if (!mReportedClick) {
                    mReportedClick = true;
                    report(AdEventFactory.click(getEventParameters(), url));
                }
            }

            if (mCloseOnClickThru) {
                close();
            }
        }
    }

    /**
     * The delegate receives every credit call; the matching report event is sent only once.
     */
    void credit(String payload, String signature) {
        mDelegate.credit(payload, signature);
        if (!mReportedCredit) {
            mReportedCredit = true;
            report(AdEventFactory.activityClientComplete(getEventParameters()));
        }
    }

    /**
     * The activity's own event parameters are copied first and the caller's parameters after them,
     * so each event carries both the base fields and its own.
     */
    void report(String eventType, JSONObject parameters) {
        if (mReportParameters != null) {
            // Add in the activity event parameters as base parameters
            final JSONObjectBuilder parameterBuilder = new JSONObjectBuilder();
            parameterBuilder.copyFrom(mReportParameters.eventParameters);
            parameterBuilder.copyFrom(parameters);
            report(new AdEvent(eventType, parameterBuilder.getJSONObject()));
        }
    }

    /**
     * Sends nothing when mReportParameters is null, which happens only when onCreate had no
     * extras. The call completes asynchronously, and a failure is only logged here.
     */
    void report(final AdEvent ev) {
        if (mReportParameters != null) {
            final ReportCall call = new ReportCall(this, ev, mReportParameters.clientId);
            call.setToken(mReportParameters.token);
            call.copyContextParameters(mReportParameters.contextParameters);

            call.execute(new CompletionBlock<ReportResult>() {
                @Override
                public void onComplete(final ReportResult result) {
                    if (!result.isSuccess()) {
                        Log.e(LOG_TAG, "Error (" + result.getErrorMessage() + ") sending events: " + result.getEvents());
                    }
                }
            });
        }
    }

    /**
     * Before the close delay ends, this only records the preference, and onCloseDelayComplete
     * applies it later. After the delay it shows or hides the button right away.
     */
    void useCustomClose(boolean custom) {
        mUseCustomClose = custom;
        if (mCloseDelayComplete) {
            if (custom) {
                mCloseButton.setVisibility(View.GONE);
            } else {
                mCloseButton.setVisibility(View.VISIBLE);
                mCloseButton.bringToFront();
            }
        }
    }

    /*
     * Private Methods
     */
    private class MRAIDActivityZAPVideoViewDelegate implements ZAPVideoViewDelegate {
        /**
         * Successful load, redirects, quartiles and stop positions need no handling in this
         * activity; only load failure and completion below act.
         */
        @Override
        public void onVideoDidLoad(ZAPVideoView videoView) {

        }

        @Override
        public void onVideoFailedToLoad(ZAPVideoView videoView) {
            // Reports an incomplete result with a message to the playVideo callback and brings the
            // web view back.
            hideView(videoView, false, "Video failed to load");
        }

        @Override
        public void onVideoDidComplete(ZAPVideoView videoView) {
            hideView(videoView, true, null);
        }

        @Override
        public void onRedirectRequested(ZAPVideoView videoView) {

        }

        @Override
        public void videoReportQuartile(int quartile) {

        }

        @Override
        public void videoReportStop(long position, long remaining) {

        }
    }

    /**
     * Translates web view requests into calls on the activity. This interstitial does not support
     * collapse, expand, resize, openMRAID or the Facebook request dialog: each of these only logs
     * or returns false.
     */
    private class MRAIDActivityMRAIDDelegate extends MRAIDBaseDelegate {
        /**
         * Event type used when the ad reports consent; the consent parameters are merged with the
         * activity's event parameters.
         */
        private static final String CONSENT_REPORT_TYPE = "gdpr_consent";

        @Override
        public void onLoaded(MRAIDWebView view) {
            loadComplete(true);
        }

        @Override
        public void onFailedToLoad(MRAIDWebView view) {
            loadComplete(false);
        }

        @Override
        public MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView view) {
            return new MRAIDSupportedFeatures(MRAIDActivity.this, false);
        }

        @Override
        public boolean showView(MRAIDWebView webView, View view) {
            return MRAIDActivity.this.showView(view);
        }

        @Override
        public void hideView(MRAIDWebView webView, View view) {
            // A hide requested by the ad counts as completed, with no error.
            MRAIDActivity.this.hideView(view, true, null);
        }

        @Override
        public void close(MRAIDWebView view) {
            MRAIDActivity.this.close();
        }

        @Override
        public void collapse(MRAIDWebView view) {
            // This action is not supported
            Log.e("MRAID", "Collapse");
        }

        @Override
        public boolean expand(MRAIDWebView view) {
            // This action is not supported
            Log.e("MRAID", "Expand");
            return false;
        }

        @Override
        public boolean resize(MRAIDWebView view, JSONObject params, MRAIDBridge bridge) {
            // This action is not supported
            return false;
        }

        @Override
        public void openMRAID(MRAIDWebView view, String url) {

        }

        @Override
        public void openURL(MRAIDWebView view, String url) {
            MRAIDActivity.this.openURL(url);
        }

        /**
         * Builds a video view for the URL and shows it through showView. The callback is kept only
         * when the view was accepted, so a video refused because another overlay exists returns
         * false and leaves any earlier callback in place.
         */
        @Override
        public boolean playVideo(MRAIDWebView view, String url, MRAIDDelegate.PlayVideoCallback callback) {
            final ZAPVideoView videoView = new ZAPVideoView(MRAIDActivity.this,
                    new MRAIDActivityZAPVideoViewDelegate(), Uri.parse(url));
            boolean result = MRAIDActivity.this.showView(videoView);
            if (result) {
                mVideoCallback = callback;
            }
            return result;
        }

        @Override
        public void useCustomClose(MRAIDWebView view, boolean useCustomClose) {
            MRAIDActivity.this.useCustomClose(useCustomClose);
        }

        @Override
        public void credit(MRAIDWebView view, String payload, String signature) {
            MRAIDActivity.this.credit(payload, signature);
        }

        @Override
        public void reportAdConsent(final JSONObject parameters) {
            MRAIDActivity.this.report(CONSENT_REPORT_TYPE, parameters);
        }

        @Override
        public void report(MRAIDWebView view, final String eventType, final JSONObject parameters) {
            MRAIDActivity.this.report(eventType, parameters);
        }

        @Override
        public boolean showFacebookRequestDialog(Map<String, String> parameters,
                MRAIDDelegate.FacebookRequestDialogCallback callback) {
            return false;
        }
    }

    /**
     * True on API level 11, HONEYCOMB, or later.
     */
    private boolean supportHardwareAcclerationAndTransparency() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The button starts hidden; onCloseDelayComplete or useCustomClose reveals it. It sits in the
     * top-right corner and closes the ad on click.
     */
    private View createCloseButton(final RelativeLayout containerLayout) {
        final ImageButton closeButton = new ImageButton(this);
        closeButton.setBackgroundDrawable(createCloseButtonDrawable());
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (containerLayout != null && closeButton != null) {
            containerLayout.addView(closeButton, layoutParams);
        }

        return closeButton;
    }

    /**
     * A StateListDrawable uses the first state that matches. The pressed image is therefore
     * checked first, and the wildcard entry must come last as the default.
     */
    private Drawable createCloseButtonDrawable() {
        Drawable onImage = ZAPImage.getCloseButtonOnDrawable(this);
        Drawable offImage = ZAPImage.getCloseButtonOffDrawable(this);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, onImage);
        states.addState(new int[] { android.R.attr.state_focused }, offImage);
        states.addState(StateSet.WILD_CARD, offImage);
        return states;
    }

    /**
     * The spinner is removed only on a successful load. On failure it stays until the activity
     * finishes.
     */
    private View createProgressBar(final RelativeLayout containerLayout) {
        final ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (containerLayout != null && progressBar != null) {
            containerLayout.addView(progressBar, progressBarLayoutParams);
        }

        return progressBar;
    }

    /**
     * Logs the call, then skips the start when the intent is null.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * A null intent yields the object DexBridge.generateEmptyObject makes for the Bundle type. A
     * non-null intent can still return null extras, which onCreate treats as a failed launch.
     */
    public static Bundle safedk_Intent_getExtras(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    /**
     * Logs, then returns the DexBridge placeholder for a null intent instead of throwing.
     * launchActivity ignores the return value of every overload.
     */
    public static Intent safedk_Intent_putExtra(Intent intent, String name, String val) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, val);
    }

    /**
     * Boolean overload: its values are read back with getBoolean.
     */
    public static Intent safedk_Intent_putExtra(Intent intent, String name, boolean val) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, val);
    }

    /**
     * Int overload: its values are read back with getInt, which covers the timings, the client id
     * and the delegate id.
     */
    public static Intent safedk_Intent_putExtra(Intent intent, String name, int val) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, val);
    }

}
