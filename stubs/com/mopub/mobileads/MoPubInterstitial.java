// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): a full-screen ad. load answers
// on the main thread with onInterstitialLoaded, or onInterstitialFailed with MISSING_AD_UNIT_ID for
// an empty ad unit, NETWORK_NO_FILL for one named with "nofill"; show of a loaded ad returns true
// and answers onInterstitialShown then onInterstitialDismissed (the player closes it), and the ad
// is used up; show without a loaded ad returns false and answers nothing. A cancelled or destroyed
// ad gets no answer. Requests are logged under the tag "MoPub".
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private String mKeywords;
    private String mCustomerId;
    private String mRequestId;
    private boolean mReady;
    private boolean mCancelled;
    private boolean mDestroyed;

    public MoPubInterstitial(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public void load() {
        Log.d("MoPub", "interstitial request for " + mAdUnitId + " with keywords " + mKeywords
                + " for customer " + mCustomerId);
        mMain.post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(mAdUnitId)) {
                    answer(MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                if (mAdUnitId.contains("nofill")) {
                    answer(MoPubErrorCode.NETWORK_NO_FILL);
                    return;
                }
                if (mCancelled || mDestroyed || mListener == null) {
                    return;
                }
                mRequestId = UUID.randomUUID().toString();
                mReady = true;
                mListener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    public boolean show() {
        if (!mReady || mDestroyed) {
            return false;
        }
        mReady = false;
        mMain.post(new Runnable() {
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                mListener.onInterstitialShown(MoPubInterstitial.this);
                mListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void cancelLoadAd() {
        mCancelled = true;
    }

    public void resetCancelFlag() {
        mCancelled = false;
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }

    public String getRequestID() {
        return mRequestId;
    }

    public String getCustomEventClassName() {
        return mRequestId == null ? null : "MoPub";
    }

    public String getNetworkCreativeId() {
        return mRequestId == null ? null : "creative-" + mAdUnitId;
    }

    public String getAdGroupId() {
        return "";
    }

    private void answer(MoPubErrorCode errorCode) {
        if (!mCancelled && !mDestroyed && mListener != null) {
            mListener.onInterstitialFailed(this, errorCode);
        }
    }
}
