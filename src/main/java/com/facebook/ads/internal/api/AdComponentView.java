/*
 * A FrameLayout base that hands its layout-params, measure, visibility, focus and window
 * attach/detach callbacks to an AdComponentViewApi once one is attached, and keeps plain
 * FrameLayout behaviour otherwise. Each entry point first logs a signature key and asks DexBridge
 * whether the SDK is enabled. When it is enabled, the work is timed between startMeasure and
 * stopMeasure on the shared StartTimeStats instance. The attached api receives an
 * AdComponentViewParentApi through which it can reach the FrameLayout implementations that the
 * overrides here bypass. attachAdComponentViewApi must run before any forwarding happens, and
 * outside fallback mode a second attach throws.
 */
package com.facebook.ads.internal.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Base class for ad component views. Forwards view callbacks to an attached {@link AdComponentViewApi}.
 */
@Keep
@UiThread
public abstract class AdComponentView extends FrameLayout {

    /**
     * Package key passed to isSDKEnabled and to startMeasure, and joined with a signature in
     * beginInit.
     */
    private static final String SDK_PACKAGE = "com.facebook.ads";
    private static final String LOG_PREFIX = "FacebookAudienceNetwork|SafeDK: Execution> ";

    /**
     * Each signature constant is a key: it is logged after LOG_PREFIX and labels the start and
     * stop of its timing, so one call must start and stop under the same constant.
     */
    private static final String INIT_CONTEXT =
            "Lcom/facebook/ads/internal/api/AdComponentView;-><init>(Landroid/content/Context;)V";
    private static final String INIT_CONTEXT_ATTRS =
            "Lcom/facebook/ads/internal/api/AdComponentView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V";
    private static final String INIT_CONTEXT_ATTRS_STYLE =
            "Lcom/facebook/ads/internal/api/AdComponentView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V";
    private static final String INIT_CONTEXT_ATTRS_STYLE_RES =
            "Lcom/facebook/ads/internal/api/AdComponentView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V";

    /**
     * The PARENT_ keys label calls made through mAdComponentViewParentApi, kept apart from the
     * keys of the overrides below so the two paths are logged and timed separately.
     */
    private static final String PARENT_SET_LAYOUT_PARAMS =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$001(Lcom/facebook/ads/internal/api/AdComponentView;Landroid/view/ViewGroup$LayoutParams;)V";
    private static final String PARENT_ON_MEASURE =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$101(Lcom/facebook/ads/internal/api/AdComponentView;II)V";
    private static final String PARENT_SET_MEASURED_DIMENSION =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$201(Lcom/facebook/ads/internal/api/AdComponentView;II)V";
    private static final String PARENT_ON_ATTACHED_TO_WINDOW =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$301(Lcom/facebook/ads/internal/api/AdComponentView;)V";
    private static final String PARENT_ON_DETACHED_FROM_WINDOW =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$401(Lcom/facebook/ads/internal/api/AdComponentView;)V";
    private static final String PARENT_ON_WINDOW_FOCUS_CHANGED =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$501(Lcom/facebook/ads/internal/api/AdComponentView;Z)V";
    private static final String PARENT_ON_VISIBILITY_CHANGED =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$601(Lcom/facebook/ads/internal/api/AdComponentView;Landroid/view/View;I)V";
    private static final String PARENT_ADD_VIEW =
            "Lcom/facebook/ads/internal/api/AdComponentView;->access$701(Lcom/facebook/ads/internal/api/AdComponentView;Landroid/view/View;ILandroid/view/ViewGroup$LayoutParams;)V";

    private static final String ATTACH_AD_COMPONENT_VIEW_API =
            "Lcom/facebook/ads/internal/api/AdComponentView;->attachAdComponentViewApi(Lcom/facebook/ads/internal/api/AdComponentViewApiProvider;)V";
    private static final String SET_LAYOUT_PARAMS =
            "Lcom/facebook/ads/internal/api/AdComponentView;->setLayoutParams(Landroid/view/ViewGroup$LayoutParams;)V";
    private static final String ON_MEASURE =
            "Lcom/facebook/ads/internal/api/AdComponentView;->onMeasure(II)V";
    private static final String ON_VISIBILITY_CHANGED =
            "Lcom/facebook/ads/internal/api/AdComponentView;->onVisibilityChanged(Landroid/view/View;I)V";
    private static final String ON_WINDOW_FOCUS_CHANGED =
            "Lcom/facebook/ads/internal/api/AdComponentView;->onWindowFocusChanged(Z)V";
    private static final String ON_ATTACHED_TO_WINDOW =
            "Lcom/facebook/ads/internal/api/AdComponentView;->onAttachedToWindow()V";
    private static final String ON_DETACHED_FROM_WINDOW =
            "Lcom/facebook/ads/internal/api/AdComponentView;->onDetachedFromWindow()V";

    /**
     * Null until attachAdComponentViewApi runs with the SDK enabled and outside fallback mode;
     * while null, every override runs the FrameLayout implementation itself.
     */
    @Nullable
    private AdComponentViewApi mAdComponentViewApi;

    /**
     * Used by concrete implementations {@link AdComponentViewApi} to trigger methods of the parent
     * ViewGroup.
     */
    private AdComponentViewParentApi mAdComponentViewParentApi = new AdComponentViewParentApi() {
        @Override
        public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            // When the SDK is disabled these parent calls do nothing at all, unlike the overrides
            // further down, which fall back to super.
            if (!logAndCheckEnabled(PARENT_SET_LAYOUT_PARAMS)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_SET_LAYOUT_PARAMS);
            // AdComponentView.super reaches FrameLayout directly, so the api gets the default
            // behaviour without going through this view's overrides, which would hand the call
            // straight back to the api.
            AdComponentView.super.setLayoutParams(layoutParams);
            stats.stopMeasure(PARENT_SET_LAYOUT_PARAMS);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (!logAndCheckEnabled(PARENT_ON_MEASURE)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_ON_MEASURE);
            // An api's onMeasure can call this to let FrameLayout measure the children; calling
            // the view's own onMeasure instead would forward back to the api and recurse.
            AdComponentView.super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            stats.stopMeasure(PARENT_ON_MEASURE);
        }

        @Override
        public void setMeasuredDimension(int measuredWidth, int measuredHeight) {
            if (!logAndCheckEnabled(PARENT_SET_MEASURED_DIMENSION)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_SET_MEASURED_DIMENSION);
            // setMeasuredDimension is protected and final in View, so this is the route by which
            // an api records the size it computed.
            AdComponentView.super.setMeasuredDimension(measuredWidth, measuredHeight);
            stats.stopMeasure(PARENT_SET_MEASURED_DIMENSION);
        }

        @Override
        public void onAttachedToWindow() {
            if (!logAndCheckEnabled(PARENT_ON_ATTACHED_TO_WINDOW)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_ON_ATTACHED_TO_WINDOW);
            AdComponentView.super.onAttachedToWindow();
            stats.stopMeasure(PARENT_ON_ATTACHED_TO_WINDOW);
        }

        @Override
        public void onDetachedFromWindow() {
            if (!logAndCheckEnabled(PARENT_ON_DETACHED_FROM_WINDOW)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_ON_DETACHED_FROM_WINDOW);
            AdComponentView.super.onDetachedFromWindow();
            stats.stopMeasure(PARENT_ON_DETACHED_FROM_WINDOW);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            if (!logAndCheckEnabled(PARENT_ON_WINDOW_FOCUS_CHANGED)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_ON_WINDOW_FOCUS_CHANGED);
            AdComponentView.super.onWindowFocusChanged(hasWindowFocus);
            stats.stopMeasure(PARENT_ON_WINDOW_FOCUS_CHANGED);
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
            if (!logAndCheckEnabled(PARENT_ON_VISIBILITY_CHANGED)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_ON_VISIBILITY_CHANGED);
            AdComponentView.super.onVisibilityChanged(changedView, visibility);
            stats.stopMeasure(PARENT_ON_VISIBILITY_CHANGED);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            if (!logAndCheckEnabled(PARENT_ADD_VIEW)) {
                return;
            }
            StartTimeStats stats = startMeasure(PARENT_ADD_VIEW);
            // Null children are ignored.
            if (child != null) {
                AdComponentView.super.addView(child, index, params);
            }
            stats.stopMeasure(PARENT_ADD_VIEW);
        }
    };

    public AdComponentView(Context context) {
        // Java requires the super call first, so beginInit runs inside its argument to log and
        // start timing before FrameLayout's constructor; the matching stopMeasure follows it.
        super(beginInit(context, INIT_CONTEXT));
        StartTimeStats.getInstance().stopMeasure(INIT_CONTEXT);
    }

    public AdComponentView(Context context, @Nullable AttributeSet attrs) {
        super(beginInit(context, INIT_CONTEXT_ATTRS), attrs);
        StartTimeStats.getInstance().stopMeasure(INIT_CONTEXT_ATTRS);
    }

    public AdComponentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(beginInit(context, INIT_CONTEXT_ATTRS_STYLE), attrs, defStyleAttr);
        StartTimeStats.getInstance().stopMeasure(INIT_CONTEXT_ATTRS_STYLE);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdComponentView(
            Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(beginInit(context, INIT_CONTEXT_ATTRS_STYLE_RES), attrs, defStyleAttr, defStyleRes);
        StartTimeStats.getInstance().stopMeasure(INIT_CONTEXT_ATTRS_STYLE_RES);
    }

    /**
     * Runs before the superclass constructor: logs the call (twice, as the instrumented
     * constructor chain does) and starts measuring if the SDK is enabled.
     */
    private static Context beginInit(Context context, String signature) {
        Logger.d(LOG_PREFIX + signature);
        Logger.d(LOG_PREFIX + signature);
        // Here the package and signature are joined with "|" and DexBridge decides whether to
        // start timing, while the constructors stop the measurement under the bare signature key.
        DexBridge.startMeasureIfSDKEnabled(SDK_PACKAGE + "|" + signature);
        return context;
    }

    /**
     * Logs the key on every call, enabled or not, and returns the enabled flag; callers treat
     * false as the untimed path.
     */
    private static boolean logAndCheckEnabled(String signature) {
        Logger.d(LOG_PREFIX + signature);
        return DexBridge.isSDKEnabled(SDK_PACKAGE);
    }

    /**
     * Starts timing under the package and key and returns the shared instance so the caller can
     * stop the same key afterwards.
     */
    private static StartTimeStats startMeasure(String signature) {
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure(SDK_PACKAGE, signature);
        return stats;
    }

    /**
     * Attaches the api supplied by the provider. Does nothing in fallback mode and throws if an
     * api is already attached.
     * @param adComponentViewApiProvider - api provider which supplies the api.
     */
    protected void attachAdComponentViewApi(AdComponentViewApiProvider adComponentViewApiProvider) {
        // With the SDK disabled the provider is never consulted and the field stays null, so the
        // view keeps plain FrameLayout behaviour.
        if (!logAndCheckEnabled(ATTACH_AD_COMPONENT_VIEW_API)) {
            return;
        }
        StartTimeStats stats = startMeasure(ATTACH_AD_COMPONENT_VIEW_API);

        // In fallback mode the attach is skipped without error, leaving every callback on the
        // FrameLayout path and allowing repeated calls.
        if (!DynamicLoaderFactory.isFallbackMode()) {
            if (mAdComponentViewApi != null) {
                throw new IllegalStateException("AdComponentViewApi can't be attached more then once.");
            }

            // The api learns of this view and the parent api before the field is set, so any
            // override triggered during onAttachedToView still sees no api and takes the super
            // path; if onAttachedToView throws, the field stays null.
            adComponentViewApiProvider.getAdComponentViewApi().onAttachedToView(
                    this,
                    mAdComponentViewParentApi);
            // The field holds what a second getAdComponentViewApi call returns.
            mAdComponentViewApi = adComponentViewApiProvider.getAdComponentViewApi();
        }

        stats.stopMeasure(ATTACH_AD_COMPONENT_VIEW_API);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // SDK disabled: the FrameLayout call runs with logging but no timing.
        if (!logAndCheckEnabled(SET_LAYOUT_PARAMS)) {
            super.setLayoutParams(layoutParams);
            return;
        }
        StartTimeStats stats = startMeasure(SET_LAYOUT_PARAMS);
        // With an api attached, FrameLayout's version runs only if the api calls the parent api's
        // setLayoutParams.
        if (mAdComponentViewApi != null) {
            mAdComponentViewApi.setLayoutParams(layoutParams);
        } else {
            super.setLayoutParams(layoutParams);
        }
        stats.stopMeasure(SET_LAYOUT_PARAMS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!logAndCheckEnabled(ON_MEASURE)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // With the SDK disabled FrameLayout still measures the children, but the view then
            // records a size of zero by zero, so it takes no space whatever the specs ask for.
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats stats = startMeasure(ON_MEASURE);
        if (mAdComponentViewApi != null) {
            // The api must record a size, for example through the parent api's
            // setMeasuredDimension, because View's measure throws IllegalStateException when
            // onMeasure sets none.
            mAdComponentViewApi.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        stats.stopMeasure(ON_MEASURE);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (!logAndCheckEnabled(ON_VISIBILITY_CHANGED)) {
            super.onVisibilityChanged(changedView, visibility);
            return;
        }
        StartTimeStats stats = startMeasure(ON_VISIBILITY_CHANGED);
        // Visibility and focus changes follow the same rule: the api replaces super and can reach
        // it through the parent api.
        if (mAdComponentViewApi != null) {
            mAdComponentViewApi.onVisibilityChanged(changedView, visibility);
        } else {
            super.onVisibilityChanged(changedView, visibility);
        }
        stats.stopMeasure(ON_VISIBILITY_CHANGED);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!logAndCheckEnabled(ON_WINDOW_FOCUS_CHANGED)) {
            super.onWindowFocusChanged(hasWindowFocus);
            return;
        }
        StartTimeStats stats = startMeasure(ON_WINDOW_FOCUS_CHANGED);
        if (mAdComponentViewApi != null) {
            mAdComponentViewApi.onWindowFocusChanged(hasWindowFocus);
        } else {
            super.onWindowFocusChanged(hasWindowFocus);
        }
        stats.stopMeasure(ON_WINDOW_FOCUS_CHANGED);
    }

    /**
     * The lint suppression covers the attached branch, where FrameLayout's onAttachedToWindow runs
     * only if the api calls the parent api's version.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onAttachedToWindow() {
        if (!logAndCheckEnabled(ON_ATTACHED_TO_WINDOW)) {
            super.onAttachedToWindow();
            return;
        }
        StartTimeStats stats = startMeasure(ON_ATTACHED_TO_WINDOW);
        if (mAdComponentViewApi != null) {
            mAdComponentViewApi.onAttachedToWindow();
        } else {
            super.onAttachedToWindow();
        }
        stats.stopMeasure(ON_ATTACHED_TO_WINDOW);
    }

    /**
     * Same pattern as onAttachedToWindow: once an api is attached, FrameLayout's detach handling
     * runs only if the api calls the parent api.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onDetachedFromWindow() {
        if (!logAndCheckEnabled(ON_DETACHED_FROM_WINDOW)) {
            super.onDetachedFromWindow();
            return;
        }
        StartTimeStats stats = startMeasure(ON_DETACHED_FROM_WINDOW);
        if (mAdComponentViewApi != null) {
            mAdComponentViewApi.onDetachedFromWindow();
        } else {
            super.onDetachedFromWindow();
        }
        stats.stopMeasure(ON_DETACHED_FROM_WINDOW);
    }

}
