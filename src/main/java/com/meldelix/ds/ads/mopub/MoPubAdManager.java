/*
 * Shows, hides and releases one banner and two full-screen interstitial ads through the MoPub SDK,
 * kept as a single shared instance. All view and SDK work is posted to the UI thread through the
 * stored context, which therefore must be an Activity or every cast fails. Each ad object is
 * created lazily on first use and then reused, with one listener shared by all of them. Calling
 * destroy releases the three ad objects and clears their fields, so later show or preload calls
 * build fresh ones.
 */
package com.meldelix.ds.ads.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.meldelix.ds.ads.AdUtility;

public class MoPubAdManager {

    private static final String LOG_TAG = "DS-ADS";

    private Context mContext;
    private MoPubAdListener mMoPubAdListener;
    private MoPubView mMoPubView;
    private MoPubInterstitial mMoPubInterstitial;
    private MoPubInterstitial mMoPubPrestitial;

    /**
     * Created lazily by getInstance on its first call; later calls return the same object.
     */
    private static MoPubAdManager instance = null;

    public static MoPubAdManager getInstance() {
        if (instance == null) {
            instance = new MoPubAdManager(AdUtility.getApplicationContext());
        }
        return instance;
    }

    private MoPubAdManager(Context ctx) {
        mContext = ctx;
        mMoPubAdListener = new MoPubAdListener();
    }

    public void showBanner() {
        final Activity appActivity = (Activity) mContext;
        appActivity.runOnUiThread(new Runnable() {
            public void run() {

                // The banner is built and loaded only once; later calls just re-attach the
                // existing view.
                if (mMoPubView == null) {
                    mMoPubView = new MoPubView(mContext);
                    mMoPubView.setBannerAdListener(mMoPubAdListener);
                    mMoPubView.setAdUnitId(AdUtility.getBannerZone());
                    mMoPubView.loadAd();
                }

                // full-width banner, 50dp high, anchored to the bottom of the window
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPx(mContext,50));
                layout.gravity = Gravity.BOTTOM;

                // A view can have only one parent, so it is detached from any earlier container
                // before addContentView, which would otherwise throw.
                if (mMoPubView.getParent() != null) {
                    ((ViewManager)mMoPubView.getParent()).removeView(mMoPubView);
                }
                appActivity.getWindow().addContentView(mMoPubView, layout);
            }
        });
    }

    /**
     * applyDimension multiplies dp by the screen density and the cast truncates, e.g. 50dp at
     * density 1.5 gives 75px.
     */
    private int convertDpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void showInterstitial() {
        // check if MoPubInterstitial is initiated
        if (mMoPubInterstitial == null) {
            // preloadInterstitial posts its creation runnable before the show runnable below, so
            // the UI thread builds the instance before show runs.
            this.preloadInterstitial();
        }

        final Activity appActivity = (Activity) mContext;
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // display interstitial
                mMoPubInterstitial.show();
            }
        });

    }

    public void showPrestitial() {
        if (mMoPubPrestitial == null) {
            // Same ordering as showInterstitial: the posted preload creates the prestitial before
            // the show runnable uses it.
            this.preloadPrestitial();
        }

        final Activity appActivity = (Activity) mContext;
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // display prestitial
                mMoPubPrestitial.show();
            }
        });
    }

    public void hideBanner() {
        if (mMoPubView == null) {
            Log.e(LOG_TAG, "mopub view is null !!!");
            return;
        }

        // Captured in a local so the removal still works after destroy sets mMoPubView to null
        // before this runnable runs.
        final MoPubView bannerView = mMoPubView;
        final Activity appActivity = (Activity) mContext;
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (bannerView.getParent() != null) {
                    ((ViewManager)bannerView.getParent()).removeView(bannerView);
                }
            }
        });
    }

    public void preloadInterstitial() {
        final Activity appActivity = (Activity) mContext;
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // prep mopub interstitial
                if (mMoPubInterstitial == null) {
                    mMoPubInterstitial = new MoPubInterstitial(appActivity, AdUtility.getInterstitialZone());
                    mMoPubInterstitial.setInterstitialAdListener(mMoPubAdListener);
                }

                // load runs on every call, so calling again re-requests an ad with the existing
                // instance.
                mMoPubInterstitial.load();
            }
        });
    }

    public void preloadPrestitial() {
        final Activity appActivity = (Activity) mContext;
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // prep mopub prestitial
                if (mMoPubPrestitial == null) {
                    mMoPubPrestitial = new MoPubInterstitial(appActivity, AdUtility.getPrestitialZone());
                    mMoPubPrestitial.setInterstitialAdListener(mMoPubAdListener);
                }

                mMoPubPrestitial.load();
            }
        });
    }

    public void destroy() {
        if (mMoPubView != null) {
            // hideBanner only posts the detach, while destroy runs right away, so the view may be
            // destroyed before it leaves its parent.
            this.hideBanner();
            mMoPubView.destroy();
        }
        mMoPubView = null;

        if (mMoPubPrestitial != null)
            mMoPubPrestitial.destroy();
        mMoPubPrestitial = null;

        if (mMoPubInterstitial != null)
            mMoPubInterstitial.destroy();
        mMoPubInterstitial = null;
    }
}
