// Stand-in for the MoPub SDK (an ad mediation service, not rebuilt): the banner view. loadAd
// answers on the main thread with onBannerLoaded (the view turns a solid colour; 30 s refresh
// interval from the server, in ms, never applied on its own), or onBannerFailed with
// MISSING_AD_UNIT_ID when no ad unit is set, NETWORK_NO_FILL for an ad unit named with "nofill"; a
// tap on a loaded banner is onBannerClicked. A cancelled or destroyed view gets no answer. Requests
// are logged under the tag "MoPub".
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.UUID;

public class MoPubView extends View {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener mListener;
    private String mAdUnitId;
    private String mKeywords;
    private String mRequestId;
    private boolean mCancelled;
    private boolean mDestroyed;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mRequestId != null && !mDestroyed && mListener != null) {
                    mListener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void loadAd() {
        Log.d("MoPub", "banner request for " + mAdUnitId + " with keywords " + mKeywords);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mCancelled || mDestroyed || mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                if (mAdUnitId.contains("nofill")) {
                    mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NETWORK_NO_FILL);
                    return;
                }
                mRequestId = UUID.randomUUID().toString();
                setBackgroundColor(0xff2e7d32);
                mListener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void cancelLoadAd() {
        mCancelled = true;
    }

    public void resetCancelFlag() {
        mCancelled = false;
    }

    public void destroy() {
        mDestroyed = true;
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

    public int getRefreshInterval() {
        return mRequestId == null ? 0 : 30000;
    }
}
