/*
 * Runs one Amazon prebid request for a MoPub ad slot and hands the caller a keyword string to use
 * for the MoPub ad request. performPrebidAdLoad builds the request through the base class and
 * starts it. On success it appends the bid's MoPub keywords to the caller's keywords; when the
 * request cannot be built or the load fails, it returns the caller's keywords unchanged. Each
 * outcome is reported through MeldelixAdsManager.makeTrackCall with the ZFAMILY, ZGENUS and
 * ZMILESTONE values inherited from the base class. The static safedk_ wrappers send every Amazon
 * SDK call through SafeDK logging, an enablement check and start/stop timing.
 */
package com.meldelix.sdk.mobileads.amazon;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

public class MeldelixMoPubAmazonPrebidFetcher extends MeldelixBaseAmazonPrebidFetcher {

  /**
   * Callback for reporting the results of an ad fetch.
   *
   * The result of the fetch is either the MoPub keywords or the given keywords if the fetch failed
   *
   */
  public interface FetcherCallback {
    /**
     * Receives the keyword string to use, which is null when the caller passed null keywords and
     * no Amazon keywords were added.
     */
    void onResult(String mopubKeywords);
  }

  /**
   * Initializes the Amazon Prebid DTB request and performs the ad load
   *
   * The callback will be executed when the fetch operation completes, successful or not.
   *
   * @param keywords Any existing keywords to use for the request
   * @param callback Callback for handling the resulting keywords
   */
  public void performPrebidAdLoad(final String keywords, final FetcherCallback callback) {
    // With no callback there is nowhere to deliver a result, so no request is built or sent at
    // all.
    if (callback != null) {
      DTBAdRequest dtbAdRequest = initializeDTBAdRequest();

      // A request that cannot be built for a config counts as a failed load (a missing config was
      // counted as not_started already), and the caller gets its own keywords back unchanged.
      if (dtbAdRequest == null) {
        AdLog.d(AdEvent.LOG_TAG, "Amazon Prebid: DTBAdRequest failed to initialize");
        // This path makes its track call only when ZFAMILY is set, but the callback gets the
        // keywords either way.
        if (ZFAMILY != null) {
          MeldelixAdsManager.makeTrackCall("ads_prebid", "load_ad", "failed", "amazon: request failed to initialize", ZFAMILY, ZGENUS, null, ZMILESTONE);
        }
        callback.onResult(keywords);
      } else {
        // The result reaches the callback from inside the DTBAdCallback below, not from this
        // method's return.
        safedk_DTBAdRequest_loadAd(dtbAdRequest, new DTBAdCallback() {
          @Override
          public void onFailure(final AdError adError) {
            AdLog.d(AdEvent.LOG_TAG, "Amazon Prebid: Request failed with error: " + safedk_AdError_getMessage(adError));
            // The tracked reason carries the error code's enum name, while the log line above
            // carries the free-text message.
            MeldelixAdsManager.makeTrackCall("ads_prebid", "load_ad", "failed", "amazon: failure with message: " + safedk_AdError$ErrorCode_name(safedk_AdError_getCode(adError)), ZFAMILY, ZGENUS, null, ZMILESTONE);

            callback.onResult(keywords);
          }

          @Override
          public void onSuccess(final DTBAdResponse amazonPrebidAdResponse) {
            String amazonBidId = safedk_DTBAdResponse_getBidId(amazonPrebidAdResponse);
            // The origin is "amazon:" followed by the bid ID. It tags both the success event and
            // any missing-keywords event that follows.
            final String origin = "amazon" + ":" + amazonBidId;
            AdLog.d(AdEvent.LOG_TAG, "Amazon Prebid: Request succeeded with bid ID: " + amazonBidId);
            MeldelixAdsManager.makeTrackCall("ads_prebid", "load_ad", "succeeded", origin, ZFAMILY, ZGENUS, null, ZMILESTONE);

            String result;
            String amazonPrebidMopubKeywords = safedk_DTBAdResponse_getMoPubKeywords(amazonPrebidAdResponse);

            // Keywords are merged only when Amazon returned some, and the caller's keywords always
            // come first.
            if (amazonPrebidMopubKeywords != null) {
              if (keywords == null) {
                result = amazonPrebidMopubKeywords;
              } else {
                // The two strings are joined with a comma, so caller keywords "k1:a" and Amazon
                // keywords "k2:b" give "k1:a,k2:b". An empty caller string still gets the comma,
                // giving ",k2:b".
                result = keywords.concat(",").concat(amazonPrebidMopubKeywords);
              }
            } else {
              // A successful bid without MoPub keywords is tracked as its own event, and the
              // caller keeps its original keywords.
              MeldelixAdsManager.makeTrackCall("ads_prebid", "load_ad", origin, "amazon: missing keywords", ZFAMILY, ZGENUS, null, ZMILESTONE);
              result = keywords;
            }

            callback.onResult(result);
          }
        });
      }
    }
  }

  // SafeDK-instrumented wrappers: each call is skipped (or yields an empty object) when the Amazon SDK is disabled.

  public static String safedk_AdError$ErrorCode_name(AdError.ErrorCode p0) {
    // Logs the call, returns early when Amazon ads are disabled, and otherwise wraps the real
    // name() call in StartTimeStats timing keyed by the method signature string.
    Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/AdError$ErrorCode;->name()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    // stopMeasure is passed the same signature string as startMeasure, without the SDK package.
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/AdError$ErrorCode;->name()Ljava/lang/String;");
    String name = p0.name();
    instance.stopMeasure("Lcom/amazon/device/ads/AdError$ErrorCode;->name()Ljava/lang/String;");
    return name;
  }

  public static AdError.ErrorCode safedk_AdError_getCode(AdError p0) {
    // Same pattern as the wrapper above: log, check that the Amazon SDK is enabled, then time the
    // delegated getCode() call.
    Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/AdError;->getCode()Lcom/amazon/device/ads/AdError$ErrorCode;");
    if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
      return (AdError.ErrorCode) DexBridge.generateEmptyObject("Lcom/amazon/device/ads/AdError$ErrorCode;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/AdError;->getCode()Lcom/amazon/device/ads/AdError$ErrorCode;");
    AdError.ErrorCode code = p0.getCode();
    instance.stopMeasure("Lcom/amazon/device/ads/AdError;->getCode()Lcom/amazon/device/ads/AdError$ErrorCode;");
    return code;
  }

  public static String safedk_AdError_getMessage(AdError p0) {
    Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/AdError;->getMessage()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/AdError;->getMessage()Ljava/lang/String;");
    String message = p0.getMessage();
    instance.stopMeasure("Lcom/amazon/device/ads/AdError;->getMessage()Ljava/lang/String;");
    return message;
  }

  public static String safedk_DTBAdResponse_getBidId(DTBAdResponse p0) {
    Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/DTBAdResponse;->getBidId()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/DTBAdResponse;->getBidId()Ljava/lang/String;");
    String bidId = p0.getBidId();
    instance.stopMeasure("Lcom/amazon/device/ads/DTBAdResponse;->getBidId()Ljava/lang/String;");
    return bidId;
  }

  public static String safedk_DTBAdResponse_getMoPubKeywords(DTBAdResponse p0) {
    Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/DTBAdResponse;->getMoPubKeywords()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/DTBAdResponse;->getMoPubKeywords()Ljava/lang/String;");
    String moPubKeywords = p0.getMoPubKeywords();
    instance.stopMeasure("Lcom/amazon/device/ads/DTBAdResponse;->getMoPubKeywords()Ljava/lang/String;");
    return moPubKeywords;
  }

  /**
   * Unlike the getters, this wrapper has no value to return, so the disabled case simply returns
   * before loadAd.
   */
  public static void safedk_DTBAdRequest_loadAd(DTBAdRequest p0, DTBAdCallback p1) {
    Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/DTBAdRequest;->loadAd(Lcom/amazon/device/ads/DTBAdCallback;)V");
    if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
      return;
    }
    StartTimeStats instance = StartTimeStats.getInstance();
    instance.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/DTBAdRequest;->loadAd(Lcom/amazon/device/ads/DTBAdCallback;)V");
    p0.loadAd(p1);
    instance.stopMeasure("Lcom/amazon/device/ads/DTBAdRequest;->loadAd(Lcom/amazon/device/ads/DTBAdCallback;)V");
  }

  /**
   * Passes the slot, ad unit name and request key straight to the base class; this subclass adds
   * no state of its own.
   */
  public MeldelixMoPubAmazonPrebidFetcher(LineItem.AdSlotType adSlot, String adUnitName, String adRequestKey) {
    super(adSlot, adUnitName, adRequestKey);
  }
}
