/*
 * Lets native game code load, show and destroy banner, interstitial, prestitial and rewarded ads
 * by zone through MeldelixAdsManager, keeping at most one ad object per zone in four synchronized
 * maps. Init must run before anything else: it creates the maps, the per-type delegate objects and
 * the bottom banner container, starts the SDK and then runs the Amazon header prebid setup. Load
 * and Precache calls return early until MeldelixAdsManager.wasStarted() is true. They and the
 * Destroy calls post their map and ad work to the Cocos2dx activity's UI thread, so that work can
 * land after the call has returned. The on... callback methods pass each event to a static native
 * _jni method, and processCredit hands rewarded credits to the game before completing them with
 * the SDK.
 */
package com.meldelix.ds.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class bridges the game's native code and the Meldelix ads SDK. It keeps one ad per zone for
 * each ad type and relays every SDK delegate callback to a matching native method. All ad objects
 * are created, shown and destroyed on the UI thread of the Cocos2dx activity.
 */
public class ZadeManager implements AdsDelegate
{
	/**
	 * Android log tag for the credit success and failure messages written in processCredit.
	 */
	public final static String TAG = "DRAWSOME";
	/**
	 * Used as the Amazon app key in setUpAmazonHeaderPrebid, both for
	 * MeldelixAdsManager.setupAmazonPrebidData and for AdRegistration.getInstance, and appended to
	 * "amazon:" to build the logged family.
	 */
	public final static String AMAZON_PREBID_APP_KEY = "YOUR_AMAZON_APP_KEY";
	/**
	 * Full-width bottom FrameLayout that holds every zone's banner. It stays null until
	 * CreateZadeAdContainer's runnable runs on the UI thread, which is why the banner methods
	 * check it before use. It starts GONE, and ShowBanner and HideBanner toggle it together with
	 * the banner.
	 */
	FrameLayout zadeAdContainer;
	/**
	 * Set in Init and attached to every banner this class creates. The same instance serves all
	 * zones.
	 */
	ZadeBannerAdDelegate zadeBannerAdDelegate;
	/**
	 * Set in Init. Shared by every interstitial created in LoadInterstitial and
	 * PrecacheInterstitial.
	 */
	ZadeInterstitialAdDelegate zadeInterstitialAdDelegate;
	/**
	 * Set in Init and attached to every prestitial created in LoadPrestitial.
	 */
	ZadePrestitialAdDelegate zadePrestitialAdDelegate;
	/**
	 * Set in Init and attached to every rewarded ad created in LoadRewardedAd and
	 * PrecacheRewardedAd.
	 */
	ZadeRewardedAdDelegate zadeRewardedAdDelegate;
	/**
	 * Zone name to banner. This map and the three below stay null until InitAdSlotMaps runs, so no
	 * public method may be called before Init. They are written on the UI thread but read directly
	 * by the Is...Available and Show methods on the caller's thread.
	 */
	Map<String, BannerView> bannerAdsBySlotName;
	/**
	 * Each value pairs the interstitial with the activity that was current when it was created.
	 * ShowInterstitial checks that activity before showing.
	 */
	Map<String, InterstialAdWithActivityRef> interstitialAdsBySlotName;
	Map<String, PrestitialAd> prestitialAdBySlotName;
	Map<String, RewardedAd> rewardedAdsBySlotName;


	/**
	 * Always returns true; the result does not reflect what MeldelixAdsManager.start does. When
	 * Init runs off the UI thread, the container may not exist yet when it returns, because
	 * CreateZadeAdContainer only posts its work.
	 */
	public boolean Init(String userId, String appId, int clientId, boolean isDebugMode)
	{
		// Must come first so the maps exist before any delegate or SDK callback can read them. On
		// a repeated Init, the existing maps are kept and DestroyAds empties them on the UI
		// thread.
		InitAdSlotMaps();

		// The delegates are built before start, so ads created after start always get a delegate.
		zadeBannerAdDelegate = new ZadeBannerAdDelegate( this );
		zadeInterstitialAdDelegate = new ZadeInterstitialAdDelegate( this );
		zadePrestitialAdDelegate = new ZadePrestitialAdDelegate( this );

		zadeRewardedAdDelegate = new ZadeRewardedAdDelegate( this );

		CreateZadeAdContainer();

		ClientConfigOptions options = new ClientConfigOptions();
		options.setDevelopmentModeEnabled( isDebugMode );
		options.setAmazonPrebidEnabled(ZadeAdEosConfig.isAmazonHeaderPrebidEnabled());

		AdEngineMethodCall.setPluginName("adEngine");
		// Passes this object as the AdsDelegate, so processCredit, the session callbacks and
		// mediatorSdkInitializationFinished come back to this class.
		MeldelixAdsManager.start(safedk_Cocos2dxHelper_getActivity(), ZapAnonymousAuthorization.getSharedInstance(appId), appId, clientId, this, options);
		// Runs after MeldelixAdsManager.start, so the prebid data is handed to a manager that has
		// already been started.
		setUpAmazonHeaderPrebid(isDebugMode);
		return true;
	}

	/**
	 * Replaces whatever banner the zone holds. Before the SDK has started, the call is dropped and
	 * nothing is queued for later.
	 */
	public void LoadBanner(final String zone)
	{
		if (!MeldelixAdsManager.wasStarted()) {
			return;
		}

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// If the container's creation runnable has not run yet, the call does nothing and
				// no banner is recorded for the zone.
				if ( zadeAdContainer != null )
				{
					BannerView oldBanner = bannerAdsBySlotName.get( zone );

					if ( oldBanner != null )
					{
						// A failure while removing or destroying the old banner is only counted
						// through logCount, and loading continues with a new banner.
						try {
							zadeAdContainer.removeView(oldBanner);
							oldBanner.destroy();
						} catch ( Exception e) {
							logCount("ds_banner", "distroy", "crash", "catch", "", "", "", "", "");
						}
					}

					// The new banner gets onViewShown right away, but nothing is seen until
					// ShowBanner, because the container starts GONE.
					BannerView bannerView = MeldelixAdsManager.createBannerView(safedk_Cocos2dxHelper_getActivity(), zone);
					if ( bannerView != null )
					{
						zadeAdContainer.addView(bannerView);
						bannerView.setDelegate(zadeBannerAdDelegate);
						bannerView.onViewShown();

						// Stored only when creation returned a banner. From here on,
						// IsBannerAvailable reports true whether or not the SDK has reported a
						// load.
						bannerAdsBySlotName.put( zone, bannerView );
					}
				}
			}
		});
	}

	/**
	 * The lookup and removal happen inside the runnable, so it acts on whatever banner the zone
	 * holds when the runnable runs. When the container is still null, the map entry is left in
	 * place.
	 */
	public void DestroyBanner( final String zone )
	{
		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if ( zadeAdContainer != null )
				{
					BannerView bannerView = bannerAdsBySlotName.get( zone );

					if( bannerView != null )
					{
						// The entry is removed before destroy, so the zone no longer reports a
						// banner even if removeView or destroy throws.
						bannerAdsBySlotName.remove( zone );
						try {
							zadeAdContainer.removeView(bannerView);
							bannerView.destroy();
						} catch ( Exception e) {
							logCount("ds_banner", "distroy", "crash", "catch", "", "", "", "", "");
						}
					}
				}
			}
		});
	}

	/**
	 * Checks only that a banner object is stored for the zone, not that it has loaded. Returns
	 * false for an unknown zone.
	 */
	public boolean IsBannerAvailable(String zone)
	{
		BannerView bannerView = bannerAdsBySlotName.get( zone );
		return ( bannerView != null );
	}

	/**
	 * The lookup happens on the caller's thread, so the runnable shows the banner stored at call
	 * time. Showing any zone makes the whole shared container visible.
	 */
	public void ShowBanner( String zone )
	{
		if ( zadeAdContainer == null )
			return;

		final BannerView bannerView = bannerAdsBySlotName.get( zone );

		if( bannerView == null )
			return;

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				zadeAdContainer.setVisibility(View.VISIBLE);
				bannerView.setVisibility(View.VISIBLE);
				bannerView.onViewShown();
			}
		});
	}

	public void RefreshBanner( String zone )
	{
	}

	/**
	 * Sets the shared container to GONE, so hiding one zone also hides every other zone's banner
	 * in it.
	 */
	public void HideBanner( String zone )
	{
		if ( zadeAdContainer == null )
			return;

		final BannerView bannerView = bannerAdsBySlotName.get( zone );

		if( bannerView == null )
			return;

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				zadeAdContainer.setVisibility(View.GONE);
				bannerView.setVisibility(View.GONE);
				bannerView.onViewHidden();
			}
		});
	}

	/**
	 * Replaces the zone's interstitial. With prePrestitial true the new ad is precached at once.
	 * With false it is only created and registered, and a later PrecacheInterstitial precaches
	 * that same object.
	 */
	public void LoadInterstitial( final String zone, final boolean prePrestitial )
	{
		if (!MeldelixAdsManager.wasStarted()) {
			return;
		}

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				InterstialAdWithActivityRef oldAd = interstitialAdsBySlotName.get(zone);

				// The old ad is destroyed but not removed here, because the put below overwrites
				// its map entry.
				if ((oldAd != null) && (oldAd.interstitialAd != null)) {
					oldAd.interstitialAd.destroy();
				}

				InterstialAdWithActivityRef newAdRef = new InterstialAdWithActivityRef();

				InterstitialAd interstitialAd = MeldelixAdsManager.createInterstitialAd(safedk_Cocos2dxHelper_getActivity(), zone);
				interstitialAd.setDelegate(zadeInterstitialAdDelegate);

				if (prePrestitial)
				{
					interstitialAd.precache();
				}

				newAdRef.interstitialAd = interstitialAd;
				// The activity is captured at creation time. A later ShowInterstitial compares
				// against this one, not against the activity current at show time.
				newAdRef.activity = safedk_Cocos2dxHelper_getActivity();

				interstitialAdsBySlotName.put(zone, newAdRef);
			}
		});
	}

	/**
	 * Precaches the stored interstitial if the zone has one. Otherwise it creates, registers and
	 * precaches a new one, the same as LoadInterstitial with prePrestitial true.
	 */
	public void PrecacheInterstitial( final String zone )
	{
		if (!MeldelixAdsManager.wasStarted()) {
			return;
		}

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				InterstialAdWithActivityRef ad = interstitialAdsBySlotName.get(zone);

				if ((ad != null) && (ad.interstitialAd != null)) {
					ad.interstitialAd.precache();
				} else {
					InterstialAdWithActivityRef newAdRef = new InterstialAdWithActivityRef();

					InterstitialAd interstitialAd = MeldelixAdsManager.createInterstitialAd(safedk_Cocos2dxHelper_getActivity(), zone);
					interstitialAd.setDelegate(zadeInterstitialAdDelegate);

					interstitialAd.precache();

					newAdRef.interstitialAd = interstitialAd;
					newAdRef.activity = safedk_Cocos2dxHelper_getActivity();

					interstitialAdsBySlotName.put(zone, newAdRef);
				}
			}
		});
	}

	public void DestroyInterstitial( final String zone )
	{
		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// remove returns the entry, so a zone with no ad is a no-op.
				InterstialAdWithActivityRef ad = interstitialAdsBySlotName.remove( zone );

				if ( ( ad != null ) && ( ad.interstitialAd != null ) )
					ad.interstitialAd.destroy();
			}
		});
	}

	/**
	 * True only when an ad is stored and the SDK reports it loaded. An unknown zone or an unloaded
	 * ad gives false.
	 */
	public boolean IsInterstitialAvailable( String zone )
	{
		InterstialAdWithActivityRef ad = interstitialAdsBySlotName.get( zone );
		boolean result = ( ad != null ) && ( ad.interstitialAd != null ) && ( ad.interstitialAd.isLoaded() );
		return result;
	}

	/**
	 * With preShow true, an unloaded zone returns without posting anything. With false, a show
	 * attempt is posted even when the ad has not loaded. The ad is looked up on the caller's
	 * thread, so a Load that runs before the runnable does not change which ad is shown.
	 */
	public void ShowInterstitial( final String zone, boolean preShow )
	{
		if ( ( preShow ) && ( !IsInterstitialAvailable( zone ) ) )
			return;

		final InterstialAdWithActivityRef ad = interstitialAdsBySlotName.get( zone );

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if ( ( ad != null ) && ( ad.interstitialAd != null ) )
				{
					//check container state
					if ( ( ad.activity != null ) && ( !ad.activity.isFinishing() ) && ( !ad.activity.isDestroyed() ) )
					{
						ad.interstitialAd.show();
					}
					else
					{
						// The ad is destroyed instead of shown, but its map entry stays until a
						// later Load replaces it or a Destroy removes it.
						if ( ( ad.interstitialAd != null ) )
							ad.interstitialAd.destroy();
					}
				}
			}
		});
	}

	/**
	 * Returns "" when the zone has no interstitial. Otherwise it returns whatever offerImageUrl
	 * gives.
	 */
	public String GetInterstitialOfferImageURL( String zone )
	{
		InterstialAdWithActivityRef ad = interstitialAdsBySlotName.get( zone );
		String result = "";

		if ( ( ad != null ) && ( ad.interstitialAd != null ) )
			result = ad.interstitialAd.offerImageUrl();

		return result;
	}

	/**
	 * Unlike the interstitial and rewarded Load methods, this always precaches the new prestitial.
	 * There is no flag for it.
	 */
	public void LoadPrestitial( final String zone )
	{
		if (!MeldelixAdsManager.wasStarted()) {
			return;
		}

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				PrestitialAd ad = prestitialAdBySlotName.get(zone);

				if (ad != null) {
					ad.destroy();
				}

				ad = MeldelixAdsManager.createPrestitialAd(safedk_Cocos2dxHelper_getActivity(), zone);
				ad.setDelegate(zadePrestitialAdDelegate);

				ad.precache();
				prestitialAdBySlotName.put(zone, ad);
			}
		});
	}

	public void DestroyPrestitial( String zone )
	{
		// Unlike the other Destroy methods, this looks the ad up before posting. A prestitial
		// loaded between the call and the Runnable is therefore not the one destroyed, and it
		// keeps its place in the map.
		final PrestitialAd ad = prestitialAdBySlotName.get( zone );
		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if ( ad != null )
				{
					if ( prestitialAdBySlotName.get( zone ) == ad )
						prestitialAdBySlotName.remove( zone );
					ad.destroy();
				}
			}
		});
	}

	/**
	 * Checks isLoaded on the stored prestitial and returns false for an unknown zone.
	 */
	public boolean IsPrestitialAvailable( String zone )
	{
		PrestitialAd ad = prestitialAdBySlotName.get( zone );
		boolean result = ( ad != null ) && ( ad.isLoaded() );
		return result;
	}

	/**
	 * The preShow rule matches ShowInterstitial, but nothing is posted when the zone has no
	 * prestitial. It uses showIfAvailable and does no activity check.
	 */
	public void ShowPrestitial( String zone, boolean preShow )
	{
		if ( ( preShow ) && ( !IsPrestitialAvailable( zone ) ) )
			return;

		final PrestitialAd ad = prestitialAdBySlotName.get( zone );

		if ( ad != null )
		{
			safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					ad.showIfAvailable();
				}
			});
		}
	}

	/**
	 * Works the same way as LoadInterstitial, except that no activity is recorded; the activity is
	 * fetched again when the ad is shown.
	 */
	public void LoadRewardedAd( final String zone, final boolean prePrestitial )
	{
		if (!MeldelixAdsManager.wasStarted()) {
			return;
		}

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				RewardedAd rewardedAd = rewardedAdsBySlotName.get(zone);

				if (rewardedAd != null) {
					rewardedAd.destroy();
				}

				rewardedAd = MeldelixAdsManager.createRewardedAd(safedk_Cocos2dxHelper_getActivity(), zone);
				rewardedAd.setDelegate(zadeRewardedAdDelegate);

				if (prePrestitial) {
					rewardedAd.precache();
				}

				rewardedAdsBySlotName.put(zone, rewardedAd);
			}
		});
	}

	/**
	 * Reuses the stored rewarded ad if present. Otherwise it creates, registers and precaches one.
	 */
	public void PrecacheRewardedAd(final String zone )
	{
		if (!MeldelixAdsManager.wasStarted()) {
			return;
		}

		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				RewardedAd rAd = rewardedAdsBySlotName.get(zone);

				if (rAd != null)
				{
					rAd.precache();
				}
				else
				{
					rAd = MeldelixAdsManager.createRewardedAd(safedk_Cocos2dxHelper_getActivity(), zone);
					rAd.setDelegate(zadeRewardedAdDelegate);
					rAd.precache();
					rewardedAdsBySlotName.put(zone, rAd);
				}
			}
		});
	}

	/**
	 * Removal and destroy both happen in the runnable; a missing zone is a no-op.
	 */
	public void DestroyRewardedAd( final String zone )
	{
		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				RewardedAd rAd = rewardedAdsBySlotName.remove( zone );
				if ( rAd != null )
					rAd.destroy();
			}
		});
	}

	/**
	 * Uses the SDK's isAvailable rather than isLoaded.
	 */
	public boolean IsRewardedAdAvailable( String zone )
	{
		RewardedAd rAd = rewardedAdsBySlotName.get( zone );
		boolean result = ( rAd != null ) && ( rAd.isAvailable() );
		return result;
	}

	/**
	 * The requested-ad data is cached natively and didPrompt is called on the caller's thread
	 * before show is posted. Both happen even if the show itself later fails. show receives the
	 * activity current when the runnable runs.
	 */
	public void ShowRewardedAd( String zone, boolean preShow )
	{
		if ( ( preShow ) && ( !IsRewardedAdAvailable( zone ) ) )
			return;

		final RewardedAd rAd = rewardedAdsBySlotName.get( zone );

		if ( rAd != null )
		{
			CacheRequestedRewadedAdData( zone );
			rAd.didPrompt();
			safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					rAd.show(safedk_Cocos2dxHelper_getActivity());
				}
			});
		}
	}

	/**
	 * Returns "" when no rewarded ad is stored for the zone.
	 */
	public String GetRewardedAdOfferImageURL( String zone )
	{
		RewardedAd rAd = rewardedAdsBySlotName.get( zone );
		String result = "";

		if ( rAd != null )
			result = rAd.offerImageUrl();

		return result;
	}

	/**
	 * Before the SDK has started, the values are dropped, not stored for later. The same holds for
	 * SetPlayerId and SetFacebookInfo.
	 */
	public void SetUserAuthInfo( final String zuid, final String globalId, final String accessToken )
	{
		if (MeldelixAdsManager.wasStarted()) {
			MeldelixAdsManager.setUserAuthInfo(zuid, globalId, accessToken);
		}
	}

	public void SetPlayerId( final String id )
	{
		if (MeldelixAdsManager.wasStarted()) {
			MeldelixAdsManager.setPlayerId(id);
		}
	}

	public void SetFacebookInfo( final String id, final String token )
	{
		if (MeldelixAdsManager.wasStarted()) {
			MeldelixAdsManager.setFacebookId(id);
			MeldelixAdsManager.setFacebookToken( token );
		}
	}

	/**
	 * The null check inside the runnable means only the first Init creates a container; later
	 * calls keep it. Its height is 50 dp converted to pixels, for example 100 px at density 2.0,
	 * and it is laid over the activity content at the bottom.
	 */
	private void CreateZadeAdContainer()
	{
		final Activity appActivity = safedk_Cocos2dxHelper_getActivity();
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if ( zadeAdContainer == null )
				{
					zadeAdContainer = new FrameLayout(safedk_Cocos2dxActivity_getContext());

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ZadeManager.this.convertDpToPx(safedk_Cocos2dxActivity_getContext(), 50));

					zadeAdContainer.setVisibility(View.GONE);
					lp.gravity = Gravity.BOTTOM;
					appActivity.getWindow().addContentView(zadeAdContainer, lp);
				}
			}
		});
	}

	/**
	 * The maps are synchronized because the game thread reads them while the UI thread writes
	 * them. Each map is created only if still null, so a repeated Init keeps the same map objects.
	 */
	private void InitAdSlotMaps()
	{
		DestroyAds();

		if ( bannerAdsBySlotName == null )
			bannerAdsBySlotName = Collections.synchronizedMap(new HashMap<String, BannerView>());

		if ( interstitialAdsBySlotName == null )
			interstitialAdsBySlotName = Collections.synchronizedMap(new HashMap<String, InterstialAdWithActivityRef>());

		if ( prestitialAdBySlotName == null )
			prestitialAdBySlotName = Collections.synchronizedMap(new HashMap<String, PrestitialAd>());

		if ( rewardedAdsBySlotName == null )
			rewardedAdsBySlotName = Collections.synchronizedMap(new HashMap<String, RewardedAd>());
	}

	/**
	 * Checks each map for null when the runnable runs, so on a first Init that runs on the UI
	 * thread it finds nothing to destroy. Each map's ads are destroyed and the map is then
	 * cleared.
	 */
	private void DestroyAds()
	{
		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if ( bannerAdsBySlotName != null )
				{
					for ( BannerView o : bannerAdsBySlotName.values() ) {
						try {
							o.destroy();
						} catch ( Exception e) {
							logCount("ds_banner", "distroy", "crash", "catch", "", "", "", "", "");
						}
					}

					bannerAdsBySlotName.clear();
				}

				if ( interstitialAdsBySlotName != null )
				{
					for ( InterstialAdWithActivityRef o : interstitialAdsBySlotName.values() )
					{
						if ( ( o != null) && ( o.interstitialAd != null ) )
							o.interstitialAd.destroy();
					}

					interstitialAdsBySlotName.clear();
				}

				if ( prestitialAdBySlotName != null )
				{
					for ( PrestitialAd o : prestitialAdBySlotName.values() )
					{
						o.destroy();
					}

					prestitialAdBySlotName.clear();
				}

				if ( rewardedAdsBySlotName != null )
				{
					for ( RewardedAd o : rewardedAdsBySlotName.values() )
					{
						o.destroy();
					}

					rewardedAdsBySlotName.clear();
				}
			}
		});
	}

	/**
	 * Truncates toward zero. For example, 50 dp at density 1.5 gives 75.0, so 75 px, and at
	 * density 1.33 it gives 66.5, so 66 px.
	 */
	private int convertDpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public void onDisplayedBannerAd( String zone )
	{
		onDisplayedBannerAd_jni( zone );
	}

	public void onLoadedBannerAd( String zone )
	{
		onLoadedBannerAd_jni( zone );
	}

	public void onClickedBannerAd( String zone )
	{
		onClickedBannerAd_jni( zone );
	}

	/**
	 * DestroyBanner only posts its work. Unless this callback arrives on the UI thread, the native
	 * failure call can run while the banner is still in the map, so IsBannerAvailable may still be
	 * true during it.
	 */
	public void onFailedBannerAd( String zone )
	{
		DestroyBanner( zone );
		onFailedBannerAd_jni( zone );
	}

	public void onFailedMemoryThresholdForBannerAd( String zone, String message )
	{
		onFailedMemoryThresholdForBannerAd_jni( zone, message );
	}

	/**
	 * The float comes straight from the native side and is returned to the caller unchanged.
	 */
	public float getVolumeForExpandedBannerAd( String zone )
	{
		return getVolumeForExpandedBannerAd_jni( zone );
	}

	public void onLoadedInterstitialAd( String zone )
	{
		onLoadedInterstitialAd_jni( zone );
	}

	public void onFailedToLoadInterstitialAd( String zone )
	{
		// Failure, skip and dismiss callbacks all destroy the zone's ad, and take it out of the
		// map, before notifying the game.
		DestroyInterstitial( zone );
		onFailedToLoadInterstitialAd_jni( zone );
	}

	public void onDisplayedInterstitialAd( String zone )
	{
		onDisplayedInterstitialAd_jni( zone );
	}

	/**
	 * Destroying here means the zone reports no interstitial afterwards, so another Load or
	 * Precache is needed before the next show.
	 */
	public void onSkippedInterstitialAd( String zone )
	{
		DestroyInterstitial( zone );
		onSkippedInterstitialAd_jni( zone );
	}

	public void onFailedToDisplayInterstitialAd( String zone )
	{
		DestroyInterstitial( zone );
		onFailedToDisplayInterstitialAd_jni( zone );
	}

	public void onDismissedInterstitialAd( String zone, boolean action )
	{
		DestroyInterstitial( zone );
		onDismissedInterstitialAd_jni( zone, action );
	}

	public void onClickedInterstitialAd( String zone )
	{
		onClickedInterstitialAd_jni( zone );
	}

	public void onFailedMemoryThresholdForInterstitialAd( String zone, String message  )
	{
		onFailedMemoryThresholdForInterstitialAd_jni( zone, message );
	}

	public float getVolumeForInterstitialAd ( String zone  )
	{
		return getVolumeForInterstitialAd_jni( zone );
	}

	public void onLoadedPrestitialAd( String zone )
	{
		onLoadedPrestitialAd_jni( zone );
	}

	/**
	 * Every prestitial failure, skip and dismiss path below goes through DestroyPrestitial, which
	 * removes the entry only if it still holds the same ad.
	 */
	public void onFailedToLoadPrestitialAd( String zone )
	{
		DestroyPrestitial( zone );
		onFailedToLoadPrestitialAd_jni( zone );
	}

	public void onDisplayedPrestitialAd( String zone )
	{
		onDisplayedPrestitialAd_jni( zone );
	}

	public void onSkippedPrestitialAd( String zone )
	{
		DestroyPrestitial( zone );
		onSkippedPrestitialAd_jni( zone );
	}

	/**
	 * A skipped load also drops the zone's prestitial before the game hears of it.
	 */
	public void onSkippedPrestitialAdLoad( String zone )
	{
		DestroyPrestitial( zone );
		onSkippedPrestitialAdLoad_jni( zone );
	}

	public void onFailedToDisplayPrestitialAd( String zone )
	{
		DestroyPrestitial( zone );
		onFailedToDisplayPrestitialAd_jni( zone );
	}

	public void onDismissedPrestitialAd( String zone, boolean action )
	{
		DestroyPrestitial( zone );
		onDismissedPrestitialAd_jni( zone, action );
	}

	public void onFailedMemoryThresholdForPrestitialAd( String zone, String message )
	{
		onFailedMemoryThresholdForPrestitialAd_jni( zone, message );
	}

	public void onClickedPrestitialAd( String zone )
	{
		onClickedPrestitialAd_jni( zone );
	}

	public float getVolumeForPrestitialAd ( String zone  )
	{
		return getVolumeForPrestitialAd_jni( zone );
	}

	public void onLoadedRewardedAd( String zone )
	{
		onLoadedRewardedAd_jni( zone );
	}

	/**
	 * Load failure, expiry, display failure and dismissal each remove and destroy the zone's
	 * rewarded ad before notifying the game.
	 */
	public void onFailedToLoadRewardedAd( String zone )
	{
		DestroyRewardedAd( zone );
		onFailedToLoadRewardedAd_jni( zone );
	}

	public void onExpiredRewardedAd( String zone )
	{
		DestroyRewardedAd( zone );
		onExpiredRewardedAd_jni( zone );
	}

	public void onDisplayedRewardedAd( String zone )
	{
		onDisplayedRewardedAd_jni( zone );
	}

	public void onFailedToDisplayRewardedAd( String zone )
	{
		DestroyRewardedAd( zone );
		onFailedToDisplayRewardedAd_jni( zone );
	}

	public void onClickedRewardedAd( String zone )
	{
		onClickedRewardedAd_jni( zone );
	}

	/**
	 * After a dismissal the zone is empty, so a new LoadRewardedAd or PrecacheRewardedAd is needed
	 * before the next ShowRewardedAd.
	 */
	public void onDismissedRewardedAd( String zone, boolean action )
	{
		DestroyRewardedAd( zone );
		onDismissedRewardedAd_jni( zone, action );
	}

	public void onFailedMemoryThresholdForRewardedAd( String zone, String message  )
	{
		onFailedMemoryThresholdForRewardedAd_jni( zone, message );
	}

	/**
	 * The work runs on the UI thread and is dropped entirely if the SDK has not started, in which
	 * case no start or end call reaches the game. Otherwise the game gets a start call, then the
	 * credit fields, then the SDK's completeActivity result. Each listener outcome calls
	 * rewardedAdCreditProcessEnd once, which pairs it with the start call.
	 */
	@Override
	public void processCredit(IncentivizedCredit credit)
	{
		// A final copy lets the anonymous runnable capture the credit.
		final IncentivizedCredit credittemp = credit;
		new Handler();
		safedk_Cocos2dxHelper_getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (MeldelixAdsManager.wasStarted()) {

					final IncentivizedCredit credit = credittemp;

					rewardedAdCreditProcessStart();

					// Hand the credit data to the game, then complete the activity with the ads SDK
					ZadeManager.processCredit_jni(credit.getNotificationCount(), credit.getAdSlotName(), credit.getRewardClaim(), credit.getRewardClaimSignature(), credit.getProviderPayload(), credit.getProviderPayloadSignature(), credit.getImpressionId());
					// The listener receives the same credit object, so both outcomes can report
					// its slot name and impression id.
					MeldelixAdsManager.completeActivity(safedk_Cocos2dxHelper_getActivity(), credit, new CompleteActivityListener() {
						@Override
						public void onCompleteActivitySuccess(IncentivizedReward reward) {
							// The end call is made before the reward is delivered to the game
							// through delayedCredit_jni.
							rewardedAdCreditProcessEnd();
							Log.i(TAG, "Credit Success!  " + reward.getType() + " " + reward.getValue());

							delayedCredit_jni(reward.getType(), reward.getValue(), credit.getAdSlotName(), credit.getImpressionId(), credit.getNotificationCount());

							// Called only on success, after the game has received the reward.
							MeldelixAdsManager.onProcessedCredit(credit);
						}

						@Override
						public void onCompleteActivityFailure(String eCode, String eMessage) {
							String logMessage = "Credit could not be processed - (" + eCode + ", " + eMessage + ")";

							Log.e(TAG, logMessage);
							rewardedAdCreditProcessEnd();
							// The failure reaches the game only when the native side says
							// validation is enabled for the credit's slot. Otherwise it is only
							// logged.
							if (IsZadeValidationEnabledForRewardSlot(credit.getAdSlotName())) {
								ZadeManager.processCreditFailed_jni(eCode, credit.getAdSlotName(), credit.getImpressionId());
							}
						}
					});
				}
			}
		});
	}

	/**
	 * This method and the two that follow forward the SDK's session and mediator callbacks
	 * unchanged.
	 */
	@Override
	public void sessionStartSuccessful ( String mediatorID, String mediatorName )
	{
		sessionStartSuccessful_jni( mediatorID, mediatorName );
	}
	@Override
	public void sessionStartFailure ( String message, String error )
	{
		sessionStartFailure_jni( message, error );
	}
	@Override
	public void mediatorSdkInitializationFinished (String appId, String error )
	{
		mediatorSdkInitializationFinished_jni( appId, error );
	}


	/*
		Amazon header prebid setup
	*/

	private void setUpAmazonHeaderPrebid(boolean developmentMode) {
		if ( ZadeAdEosConfig.isAmazonHeaderPrebidEnabled() ) {
			// The ZadeAdTracker is installed as the SDK's track callback only when ZadeAdEosConfig
			// reports Zade tracking as disabled.
			if ( !ZadeAdEosConfig.isZadeTrackingEnabled() ) {
				MeldelixAdsManager.setTrackCallback(new ZadeAdTracker(this));
			}
			// These values fill the counter, kingdom, phylum and clazz fields of logCount. family
			// becomes "amazon:" plus the key, for example "amazon:abc".
			String AMAZON_PREBID = "ads_prebid",
					INITIALIZE_LIBRARY = "initialize_library",
					FAILED = "failed",
					BELONGS_KEY = AMAZON_PREBID_APP_KEY,
					BUY_SOURCE = "game", CONJUGATION = ":";
			if (BELONGS_KEY.equalsIgnoreCase("") || BELONGS_KEY.equalsIgnoreCase("unknown"))
				logCount(AMAZON_PREBID, INITIALIZE_LIBRARY, FAILED, BUY_SOURCE + ": invalid amazon app key", "amazon:" + "unknown", null, null, null, null);
			String family = "amazon" + CONJUGATION + BELONGS_KEY;
			String amazonPrebidData = ZadeAdEosConfig.getAmazonPrebidJsonData();
			// A missing or "{}" config is logged and ends the setup.
			if (amazonPrebidData == null || amazonPrebidData.equalsIgnoreCase("{}")) {
				logCount(AMAZON_PREBID, INITIALIZE_LIBRARY, FAILED, BUY_SOURCE + ": config-data missing", family, null, null, null, null);
				return;
			}
			JSONArray amazonAdUnitsData = null;
			try {
				JSONObject jObj = new JSONObject(amazonPrebidData);
				// org.json throws JSONException when the key is missing or not an array, so those
				// cases reach the parse-error log in the catch below.
				amazonAdUnitsData = jObj.getJSONArray("amazonAdUnitData");
				if (amazonAdUnitsData == null) {
					logCount(AMAZON_PREBID, INITIALIZE_LIBRARY, FAILED, BUY_SOURCE + ": config-data invalid", family, null, null, null, null);
					return;
				}
			} catch (JSONException e) {
				logCount(AMAZON_PREBID, INITIALIZE_LIBRARY, FAILED, BUY_SOURCE + ": config-data parsing error", family, null, null, null, null);
				return;
			}

			// When setup succeeds, AdRegistration is initialized with the same key and the
			// Cocos2dx activity, and its logging is turned on only in development mode.
			boolean isValid = MeldelixAdsManager.setupAmazonPrebidData(BELONGS_KEY, amazonAdUnitsData);
			if (isValid) {
				safedk_AdRegistration_getInstance(BELONGS_KEY, safedk_Cocos2dxHelper_getActivity());
				if (developmentMode) {
					safedk_AdRegistration_enableLogging(true);
				}
				logCount(AMAZON_PREBID, INITIALIZE_LIBRARY, "started", null, family, null, null, null, null);
			}
		}
	}

	/**
	 * Asks the native side; processCredit uses the answer to decide whether to report a failed
	 * credit.
	 */
	public boolean IsZadeValidationEnabledForRewardSlot( String zone ) {
		return IsZadeValidationEnabledForRewardSlot_jni( zone );
	}
	public boolean isZadeRewardedAdCredited( String message ) { return IsZadeRewardedAdCredited_jni( message ); }

	public void rewardedAdCreditProcessStart() {
		RewardedAdCreditProcessStart_jni();
	}

	public void rewardedAdCreditProcessEnd() {
		RewardedAdCreditProcessEnd_jni();
	}

	/**
	 * The spelling "Rewaded" matches the native method name it calls.
	 */
	public void CacheRequestedRewadedAdData( String zone ) {
		CacheRequestedRewadedAdData_jni( zone );
	}

	// Sends a tracking count to the native side; a non-numeric value is sent as 0
	public void logCount(String counter, String kingdom, String phylum, String clazz, String family, String genus, String value,
							 String attribute, String milestone) {
		// For example, "42" gives 42 and "-3" gives -3. null, "abc", " 7" and "3000000000" make
		// parseInt throw, so 0 is sent; parseInt does not trim spaces and rejects values beyond
		// int range. The arguments pass by position, so counter arrives as logCount_jni's first
		// parameter, which is named kingdom there.
		int zvalue = 0;
		try {
			zvalue = Integer.parseInt(value);
		} catch (Exception exception) {
		}
		logCount_jni(counter, kingdom, phylum, clazz, family, genus, zvalue, attribute, milestone);
	}

	/**
	 * Logs the call through Logger.d and returns without calling AdRegistration when DexBridge
	 * reports that SDK disabled. Otherwise it wraps the call in StartTimeStats start and stop
	 * measurements.
	 */
	public static void safedk_AdRegistration_enableLogging(boolean enable) {
		Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/AdRegistration;->enableLogging(Z)V");
		if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/AdRegistration;->enableLogging(Z)V");
		AdRegistration.enableLogging(enable);
		stats.stopMeasure("Lcom/amazon/device/ads/AdRegistration;->enableLogging(Z)V");
	}

	/**
	 * Returns null when the SDK is disabled. setUpAmazonHeaderPrebid ignores the returned
	 * registration either way.
	 */
	public static AdRegistration safedk_AdRegistration_getInstance(String appKey, Context context) {
		Logger.d("AmazonAds|SafeDK: Call> Lcom/amazon/device/ads/AdRegistration;->getInstance(Ljava/lang/String;Landroid/content/Context;)Lcom/amazon/device/ads/AdRegistration;");
		if (!DexBridge.isSDKEnabled("com.amazon.device.ads")) {
			return null;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.amazon.device.ads", "Lcom/amazon/device/ads/AdRegistration;->getInstance(Ljava/lang/String;Landroid/content/Context;)Lcom/amazon/device/ads/AdRegistration;");
		AdRegistration registration = AdRegistration.getInstance(appKey, context);
		stats.stopMeasure("Lcom/amazon/device/ads/AdRegistration;->getInstance(Ljava/lang/String;Landroid/content/Context;)Lcom/amazon/device/ads/AdRegistration;");
		return registration;
	}

	/**
	 * Every UI-thread post in this class goes through here. When DexBridge reports this SDK key
	 * disabled, it returns the object DexBridge.generateEmptyObject builds for Activity instead of
	 * Cocos2dxHelper's activity.
	 */
	public static Activity safedk_Cocos2dxHelper_getActivity() {
		Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
		if (!DexBridge.isSDKEnabled("org.coco2dx")) {
			return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
		Activity activity = Cocos2dxHelper.getActivity();
		stats.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
		return activity;
	}

	/**
	 * Supplies the context for the banner container and its dp-to-pixel conversion, with the same
	 * DexBridge check and timing as the activity wrapper.
	 */
	public static Context safedk_Cocos2dxActivity_getContext() {
		Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxActivity;->getContext()Landroid/content/Context;");
		if (!DexBridge.isSDKEnabled("org.coco2dx")) {
			return (Context) DexBridge.generateEmptyObject("Landroid/content/Context;");
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxActivity;->getContext()Landroid/content/Context;");
		Context context = Cocos2dxActivity.getContext();
		stats.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxActivity;->getContext()Landroid/content/Context;");
		return context;
	}

	/****** Native callbacks into the game ********/

	public static final native void CacheRequestedRewadedAdData_jni( String zone );
	/**
	 * Each native method needs an implementation registered in the loaded native library by the
	 * time it is called, or the JVM throws UnsatisfiedLinkError.
	 */
	public static final native boolean IsZadeRewardedAdCredited_jni( String message );
	public static final native boolean IsZadeValidationEnabledForRewardSlot_jni( String zone );
	public static final native void RewardedAdCreditProcessEnd_jni();
	public static final native void RewardedAdCreditProcessStart_jni();

	/**
	 * Called on credit success with the reward type and value from the SDK and the slot,
	 * impression id and notification count from the credit.
	 */
	public static final native void delayedCredit_jni( String creditType, String creditValue, String zone, String impressionID, int notificationCount );
	public static final native float getVolumeForExpandedBannerAd_jni( String zone );
	public static final native float getVolumeForInterstitialAd_jni( String zone );
	public static final native float getVolumeForPrestitialAd_jni( String zone );
	/**
	 * Receives the appId and error from mediatorSdkInitializationFinished, although its parameters
	 * are named zone and message.
	 */
	public static final native void mediatorSdkInitializationFinished_jni( String zone, String message );
	public static final native void onClickedBannerAd_jni( String zone );
	public static final native void onClickedInterstitialAd_jni( String zone );
	public static final native void onClickedPrestitialAd_jni( String zone );
	public static final native void onClickedRewardedAd_jni( String zone );
	public static final native void onDismissedInterstitialAd_jni( String zone, boolean action );
	public static final native void onDismissedPrestitialAd_jni( String zone, boolean action );
	public static final native void onDismissedRewardedAd_jni( String zone, boolean action );
	public static final native void onDisplayedBannerAd_jni( String zone );
	public static final native void onDisplayedInterstitialAd_jni( String zone );
	public static final native void onDisplayedPrestitialAd_jni( String zone );
	public static final native void onDisplayedRewardedAd_jni( String zone );
	public static final native void onExpiredRewardedAd_jni( String zone );
	public static final native void onFailedBannerAd_jni( String zone );
	public static final native void onFailedMemoryThresholdForBannerAd_jni( String zone, String message );
	public static final native void onFailedMemoryThresholdForInterstitialAd_jni( String zone, String message );
	public static final native void onFailedMemoryThresholdForPrestitialAd_jni( String zone, String message );
	public static final native void onFailedMemoryThresholdForRewardedAd_jni( String zone, String message );
	public static final native void onFailedToDisplayInterstitialAd_jni( String zone );
	public static final native void onFailedToDisplayPrestitialAd_jni( String zone );
	public static final native void onFailedToDisplayRewardedAd_jni( String zone );
	public static final native void onFailedToLoadInterstitialAd_jni( String zone );
	public static final native void onFailedToLoadPrestitialAd_jni( String zone );
	public static final native void onFailedToLoadRewardedAd_jni( String zone );
	public static final native void onLoadedBannerAd_jni( String zone );
	public static final native void onLoadedInterstitialAd_jni( String zone );
	public static final native void onLoadedPrestitialAd_jni( String zone );
	public static final native void onLoadedRewardedAd_jni( String zone );
	public static final native void onSkippedInterstitialAd_jni( String zone );
	public static final native void onSkippedPrestitialAdLoad_jni( String zone );
	public static final native void onSkippedPrestitialAd_jni( String zone );
	/**
	 * Called only when completeActivity fails and validation is enabled for the slot, with the
	 * SDK's error code.
	 */
	public static final native void processCreditFailed_jni( String errorCode, String zone, String impressionID );
	public static final native void processCreditSuccess_jni( String creditType, String creditValue, String zone, String impressionID );
	/**
	 * Receives the credit's fields in this order before completeActivity is requested.
	 */
	public static final native void processCredit_jni( int notificationCount, String zone, String rewardClaim, String rewardClaimSignature, String providerPayload, String providerPayloadSignature, String impressionID );
	/**
	 * Receives the message and error from sessionStartFailure, although its parameters are named
	 * as a mediator id and name.
	 */
	public static final native void sessionStartFailure_jni( String mediatorId, String mediatorName );
	public static final native void sessionStartSuccessful_jni( String mediatorId, String mediatorName );
	public static final native void logCount_jni( String kingdom, String phylum, String clazz, String element, String family, String genus, int value, String attribute, String milestone );

}
