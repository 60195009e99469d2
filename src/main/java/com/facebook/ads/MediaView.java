/*
 * MediaView is an ad media container that hands its work to a MediaViewApi object, created at
 * construction from a loader built for the view's Context. Each public method logs its call, then
 * checks whether the "com.facebook.ads" SDK is enabled. If it is, the method times a matching
 * safedk_ method that forwards to the API; if not, it falls back to a plain ViewGroup call, a
 * neutral value, or nothing. The API calls back into the view through a MediaViewParentApi to
 * reorder children and to toggle the mImmutable flag. That flag decides whether outside addView
 * calls are accepted.
 */
package com.facebook.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.internal.api.AdNativeComponentView;
import com.facebook.ads.internal.api.AdViewConstructorParams;
import com.facebook.ads.internal.api.MediaViewApi;
import com.facebook.ads.internal.api.MediaViewParentApi;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Kept from shrinking, and meant for UI-thread use only, because every method here touches the
 * view hierarchy.
 */
@Keep
@UiThread
public class MediaView extends AdNativeComponentView {

    /**
     * Set only by safedk_MediaView_initializeSelf, so it stays null when the SDK was disabled
     * during construction; every safedk_ forwarder reads it.
     */
    private MediaViewApi mMediaViewApi;
    /**
     * Starts false so children can be added during initialization, is set true once the API is
     * initialized, and afterwards changes only through the parent callback.
     */
    private boolean mImmutable;

    /**
     * logConstructor runs as an argument to this(...), so the log line is written before the
     * superclass constructor.
     */
    public MediaView(Context context) {
        this(context, logConstructor("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;)V"));
        // Closes the measurement that the private constructor's startMeasureIfSDKEnabled call
        // opened, so the timed span covers initializeSelf.
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;)V");
    }

    public MediaView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, logConstructor("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public MediaView(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, logConstructor("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * The four-argument superclass constructor exists only from API level 21, so this overload
     * must not be used on older devices.
     */
    @TargetApi(21)
    public MediaView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        this(context, attributeSet, defStyle, defStyleRes, logConstructor("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    }

    /**
     * The StartTimeStats parameter only makes this signature differ from the public one and
     * carries logConstructor's side effect; its value is never read.
     */
    private MediaView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;)V");
        // When the SDK is disabled, initializeSelf is skipped, mMediaViewApi stays null, and
        // mImmutable stays false.
        if (DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;)V")) {
            initializeSelf(new AdViewConstructorParams(context));
        }
    }

    /**
     * Same pattern as the Context-only constructor, passing the XML attributes on to
     * AdViewConstructorParams.
     */
    private MediaView(Context context, AttributeSet attributeSet, StartTimeStats startTimeStats) {
        super(context, attributeSet);
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            initializeSelf(new AdViewConstructorParams(context, attributeSet));
        }
    }

    private MediaView(Context context, AttributeSet attributeSet, int defStyle, StartTimeStats startTimeStats) {
        super(context, attributeSet, defStyle);
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            initializeSelf(new AdViewConstructorParams(context, attributeSet, defStyle));
        }
    }

    /**
     * The style resource id reaches both the superclass and the API through
     * AdViewConstructorParams.
     */
    private MediaView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes, StartTimeStats startTimeStats) {
        super(context, attributeSet, defStyle, defStyleRes);
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|Lcom/facebook/ads/MediaView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V")) {
            initializeSelf(new AdViewConstructorParams(context, attributeSet, defStyle, defStyleRes));
        }
    }

    // Logs the constructor call before delegating, since nothing may run ahead of this(...)
    private static StartTimeStats logConstructor(String message) {
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    /**
     * Target of the parent callback's bringChildToFront. When the SDK is disabled it does nothing,
     * so the child keeps its place.
     */
    static void parentBringChildToFront(MediaView mediaView, View child) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->access$001(Lcom/facebook/ads/MediaView;Landroid/view/View;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->access$001(Lcom/facebook/ads/MediaView;Landroid/view/View;)V");
            doParentBringChildToFront(mediaView, child);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->access$001(Lcom/facebook/ads/MediaView;Landroid/view/View;)V");
        }
    }

    /**
     * Goes through superBringChildToFront instead of this.bringChildToFront, so the request does
     * not go back into the API.
     */
    static void doParentBringChildToFront(MediaView mediaView, View child) {
        mediaView.superBringChildToFront(child);
    }

    /**
     * Target of the parent callback's setImmutable. It returns the stored value, or false without
     * touching the field when the SDK is disabled.
     */
    static boolean parentSetImmutable(MediaView mediaView, boolean immutable) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->access$102(Lcom/facebook/ads/MediaView;Z)Z");

        boolean result;

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->access$102(Lcom/facebook/ads/MediaView;Z)Z");
            result = doParentSetImmutable(mediaView, immutable);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->access$102(Lcom/facebook/ads/MediaView;Z)Z");
        } else {
            // The field is left as it was here, so a disabled SDK cannot lock or unlock the view.
            result = false;
        }

        return result;
    }

    /**
     * Writes the flag directly and echoes it back. For example, passing false reopens addView to
     * outside callers.
     */
    static boolean doParentSetImmutable(MediaView mediaView, boolean immutable) {
        mediaView.mImmutable = immutable;
        return immutable;
    }

    /**
     * With the SDK disabled, the child is added without the immutability check, because the else
     * branch calls ViewGroup directly.
     */
    @Override
    public void addView(View child) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;)V");
            safedk_MediaView_addView(child);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;)V");
        } else {
            super.addView(child);
        }
    }

    /**
     * Silently drops the child while the view is immutable or when the child is null; no exception
     * is thrown. For example, an addView(v) by app code after initialization has no effect unless
     * the API has called setImmutable(false).
     */
    public void safedk_MediaView_addView(View child) {
        if (!mImmutable && child != null) {
            super.addView(child);
        }
    }

    /**
     * Index overload; it follows the same gating as addView(View) and passes the index through
     * unchanged.
     */
    @Override
    public void addView(View child, int index) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;I)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;I)V");
            safedk_MediaView_addView(child, index);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;I)V");
        } else {
            super.addView(child, index);
        }
    }

    public void safedk_MediaView_addView(View child, int index) {
        if (!mImmutable && child != null) {
            super.addView(child, index);
        }
    }

    /**
     * LayoutParams overload with the same immutability and null filtering when the SDK is enabled.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;Landroid/view/ViewGroup$LayoutParams;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;Landroid/view/ViewGroup$LayoutParams;)V");
            safedk_MediaView_addView(child, params);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;Landroid/view/ViewGroup$LayoutParams;)V");
        } else {
            super.addView(child, params);
        }
    }

    public void safedk_MediaView_addView(View child, ViewGroup.LayoutParams params) {
        if (!mImmutable && child != null) {
            super.addView(child, params);
        }
    }

    /**
     * Width and height overload; the sizes reach ViewGroup only if the guard in the safedk_ method
     * passes.
     */
    @Override
    public void addView(View child, int width, int height) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;II)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;II)V");
            safedk_MediaView_addView(child, width, height);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;II)V");
        } else {
            super.addView(child, width, height);
        }
    }

    public void safedk_MediaView_addView(View child, int width, int height) {
        if (!mImmutable && child != null) {
            super.addView(child, width, height);
        }
    }

    /**
     * Index and LayoutParams overload, gated like the others.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;ILandroid/view/ViewGroup$LayoutParams;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;ILandroid/view/ViewGroup$LayoutParams;)V");
            safedk_MediaView_addView(child, index, params);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->addView(Landroid/view/View;ILandroid/view/ViewGroup$LayoutParams;)V");
        } else {
            super.addView(child, index, params);
        }
    }

    public void safedk_MediaView_addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!mImmutable && child != null) {
            super.addView(child, index, params);
        }
    }

    /**
     * When the SDK is enabled, reordering is left to the API; the actual reorder happens only if
     * the API calls back through the parent callback to superBringChildToFront.
     */
    @Override
    public void bringChildToFront(View child) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->bringChildToFront(Landroid/view/View;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->bringChildToFront(Landroid/view/View;)V");
            safedk_MediaView_bringChildToFront(child);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->bringChildToFront(Landroid/view/View;)V");
        } else {
            super.bringChildToFront(child);
        }
    }

    /**
     * Depends on mMediaViewApi having been created in the constructor.
     */
    public void safedk_MediaView_bringChildToFront(View child) {
        this.mMediaViewApi.bringChildToFront(child);
    }

    /**
     * No-op when the SDK is disabled, so the API is released only through this enabled path.
     */
    public void destroy() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->destroy()V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->destroy()V");
            safedk_MediaView_destroy();
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->destroy()V");
        }
    }

    public void safedk_MediaView_destroy() {
        this.mMediaViewApi.destroy();
    }

    /**
     * Never returns null. When disabled, it returns a fresh empty View built from the SDK's
     * application context instead of the API's contents view.
     */
    @Override
    public View getAdContentsView() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->getAdContentsView()Landroid/view/View;");

        View safedk_MediaView_getAdContentsView;
        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->getAdContentsView()Landroid/view/View;");
            safedk_MediaView_getAdContentsView = safedk_MediaView_getAdContentsView();
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->getAdContentsView()Landroid/view/View;");
        } else {
            // A new placeholder is created on each call, so two calls return two different views.
            safedk_MediaView_getAdContentsView = new View(SafeDK.getInstance().getApplicationContext());
        }

        return safedk_MediaView_getAdContentsView;
    }

    public View safedk_MediaView_getAdContentsView() {
        return this.mMediaViewApi.getAdContentsView();
    }

    /**
     * Reports 0 when the SDK is disabled; otherwise the API supplies the height.
     */
    public int getMediaHeight() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->getMediaHeight()I");

        int safedk_MediaView_getMediaHeight;

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->getMediaHeight()I");
            safedk_MediaView_getMediaHeight = safedk_MediaView_getMediaHeight();
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->getMediaHeight()I");
        } else {
            safedk_MediaView_getMediaHeight = 0;
        }

        return safedk_MediaView_getMediaHeight;
    }

    public int safedk_MediaView_getMediaHeight() {
        return this.mMediaViewApi.getMediaHeight();
    }

    /**
     * Returns null when the SDK is disabled, even if an API object was created while it was
     * enabled, so callers must handle null.
     */
    public MediaViewApi getMediaViewApi() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->getMediaViewApi()Lcom/facebook/ads/internal/api/MediaViewApi;");

        MediaViewApi safedk_MediaView_getMediaViewApi;

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->getMediaViewApi()Lcom/facebook/ads/internal/api/MediaViewApi;");
            safedk_MediaView_getMediaViewApi = safedk_MediaView_getMediaViewApi();
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->getMediaViewApi()Lcom/facebook/ads/internal/api/MediaViewApi;");
        } else {
            safedk_MediaView_getMediaViewApi = null;
        }

        return safedk_MediaView_getMediaViewApi;
    }

    public MediaViewApi safedk_MediaView_getMediaViewApi() {
        return this.mMediaViewApi;
    }

    /**
     * Reports 0 when the SDK is disabled, the same as getMediaHeight.
     */
    public int getMediaWidth() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->getMediaWidth()I");

        int safedk_MediaView_getMediaWidth;

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->getMediaWidth()I");
            safedk_MediaView_getMediaWidth = safedk_MediaView_getMediaWidth();
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->getMediaWidth()I");
        } else {
            safedk_MediaView_getMediaWidth = 0;
        }

        return safedk_MediaView_getMediaWidth;
    }

    public int safedk_MediaView_getMediaWidth() {
        return this.mMediaViewApi.getMediaWidth();
    }

    /**
     * Called only from the constructors, and only after startMeasureIfSDKEnabled returns true; the
     * enabled check here is made again on its own.
     */
    private void initializeSelf(AdViewConstructorParams adViewConstructorParams) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->initializeSelf(Lcom/facebook/ads/internal/api/AdViewConstructorParams;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->initializeSelf(Lcom/facebook/ads/internal/api/AdViewConstructorParams;)V");
            safedk_MediaView_initializeSelf(adViewConstructorParams);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->initializeSelf(Lcom/facebook/ads/internal/api/AdViewConstructorParams;)V");
        }
    }

    private void safedk_MediaView_initializeSelf(AdViewConstructorParams adViewConstructorParams) {
        // The loader is built from the constructor params' Context, and the created API is stored
        // before initialize is called on it.
        this.mMediaViewApi = DynamicLoaderFactory.makeLoader(adViewConstructorParams.getContext()).createMediaViewApi();
        // The anonymous parent API routes both callbacks through the static helpers, so they get
        // the same enabled check and timing as the public methods.
        this.mMediaViewApi.initialize(adViewConstructorParams, this, new MediaViewParentApi() {

            @Override
            public void bringChildToFront(View child) {
                MediaView.parentBringChildToFront(MediaView.this, child);
            }

            @Override
            public void setImmutable(boolean immutable) {
                MediaView.parentSetImmutable(MediaView.this, immutable);
            }
        });
        // Set only after initialize returns, so any addView the API makes during initialize passes
        // the check, and outside callers are blocked from then on.
        mImmutable = true;
    }

    /**
     * A disabled SDK makes the view measure as zero by zero, so it takes no layout space whatever
     * specs the parent passes in.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The listener is dropped when the SDK is disabled; nothing stores it for later.
     */
    public void setListener(MediaViewListener listener) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->setListener(Lcom/facebook/ads/MediaViewListener;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->setListener(Lcom/facebook/ads/MediaViewListener;)V");
            safedk_MediaView_setListener(listener);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->setListener(Lcom/facebook/ads/MediaViewListener;)V");
        }
    }

    public void safedk_MediaView_setListener(MediaViewListener listener) {
        this.mMediaViewApi.setListener(listener);
    }

    /**
     * The renderer goes only to the API, and only while the SDK is enabled.
     */
    public void setVideoRenderer(MediaViewVideoRenderer newVideoRenderer) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/MediaView;->setVideoRenderer(Lcom/facebook/ads/MediaViewVideoRenderer;)V");

        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/MediaView;->setVideoRenderer(Lcom/facebook/ads/MediaViewVideoRenderer;)V");
            safedk_MediaView_setVideoRenderer(newVideoRenderer);
            startTimeStats.stopMeasure("Lcom/facebook/ads/MediaView;->setVideoRenderer(Lcom/facebook/ads/MediaViewVideoRenderer;)V");
        }
    }

    public void safedk_MediaView_setVideoRenderer(MediaViewVideoRenderer newVideoRenderer) {
        this.mMediaViewApi.setVideoRenderer(newVideoRenderer);
    }

    /**
     * Calls ViewGroup's bringChildToFront and skips this class's override, which would otherwise
     * send the call back to the API.
     */
    private void superBringChildToFront(View child) {
        super.bringChildToFront(child);
    }
}
