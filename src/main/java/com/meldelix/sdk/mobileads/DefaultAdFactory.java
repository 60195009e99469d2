/*
 * Builds the ad slot controllers (banner, prestitial, interstitial, rewarded and custom content)
 * and drives the lifecycle of the services they share. The constructor copies services and
 * identifiers out of a parameter bag. start, pause, resume, setAdsDelegate and destroy fan out to
 * every service in a fixed order and then to the "mopub" entry of the ad service map through
 * modifyAdService. Each create method fills a parameter object with the same app id, client id and
 * service instances, so all controllers built here share one set of services.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContentController;
import com.meldelix.sdk.mobileads.customcontent.CustomContentControllerParameters;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultAdFactory implements AdFactory {
	private final AdConfiguration mConfiguration; 
	private final IncentivizedCreditQueue mIncentivizedCreditQueue;
	private final AdLocalStorage mLocalStorage;
	private final AdRemoteService mRemoteService;
	private final AdReportService mReportService;
	private final AdStandInLoadService mStandInLoadService;
	/**
	 * Null when no ad services were supplied, otherwise a non-empty private copy, so later changes
	 * to the caller's map are not seen. The same instance is handed to every slot controller by
	 * setCommonBaseParameters.
	 */
	private final HashMap<String, AdService> mAdServiceMap;
	private final String mAppId;
	private final int mClientId;
	private HandlerThread mHandlerThread;
    /**
     * Starts false and makes pause and resume idempotent: a second pause while paused, or a resume
     * while running, does nothing.
     */
    private boolean mPaused;
    private final ClientConfigOptions mClientConfigOptions;
	
	/**
	 * Plain parameter bag with package-visible fields; the constructor reads each field once and
	 * keeps no reference to the bag itself.
	 */
	static class DefaultAdFactoryParameters {
		AdConfiguration mConfiguration;
		IncentivizedCreditQueue mIncentivizedCreditQueue;
		AdLocalStorage mLocalStorage;
		AdRemoteService mRemoteService;
		AdReportService mReportService;
		AdStandInLoadService mStandInLoadService;
		Map<String, AdService>mAdServices;
		String mAppId;
		int mClientId;
		HandlerThread mHandlerThread;
		ClientConfigOptions mClientConfigOptions;
	}

	DefaultAdFactory(DefaultAdFactoryParameters parameters) {
		this.mConfiguration = parameters.mConfiguration;
		this.mIncentivizedCreditQueue = parameters.mIncentivizedCreditQueue;
		this.mLocalStorage = parameters.mLocalStorage;
		this.mRemoteService = parameters.mRemoteService;
		this.mReportService = parameters.mReportService;
		this.mClientConfigOptions = parameters.mClientConfigOptions;
		this.mStandInLoadService = parameters.mStandInLoadService;
		
		// An empty map is treated like a missing one. For example, an empty map gives
		// mAdServiceMap == null, and every later modifyAdService call then returns without doing
		// anything.
		if (parameters.mAdServices != null && !parameters.mAdServices.isEmpty()){
			this.mAdServiceMap = new HashMap<String, AdService>();
			this.mAdServiceMap.putAll(parameters.mAdServices);
		}
		else {
			this.mAdServiceMap = null;
		}
		this.mAppId = parameters.mAppId;
		this.mClientId = parameters.mClientId;
		this.mHandlerThread = parameters.mHandlerThread;
	}
	
	@Override
	public void start(Context context, AdsDelegate delegate, ClientConfigOptions configurationOptions) {
		// start must run once, before destroy. A Thread cannot be started twice, and destroy
		// clears this field, so the same factory cannot be started again after it is destroyed.
		mHandlerThread.start();
		mConfiguration.start(context, delegate, configurationOptions);
		mLocalStorage.start(context, delegate, configurationOptions);
		mIncentivizedCreditQueue.start(context, delegate, configurationOptions);
		mRemoteService.start(context, delegate, configurationOptions);
		mReportService.start(context, delegate, configurationOptions);
		if (configurationOptions != null && configurationOptions.isStandInAdLoadEnabled()){
			mStandInLoadService.start(context, delegate, configurationOptions);
		}
		
		// Only the "mopub" entry is started; any other keys in the map receive no start call from
		// this class.
		modifyAdService(context, delegate, configurationOptions, "mopub", 1);
		
		// Config updates begin and the initialized report is sent only after every service above
		// has been started.
		mConfiguration.beginUpdatingConfig();
		mReportService.reportInitialized();
	}
	
	// operation: 1 = start, 2 = set ads delegate, 3 = pause, 4 = resume, 5 = destroy
	private void modifyAdService(Context context, AdsDelegate delegate, ClientConfigOptions configurationOptions, String targetAdService, int operation) {
		// Requests with an operation outside 1..5, a null name, or a name not present in the map
		// are silently ignored. For example, operation 6, or "mopub" missing from the map, does
		// nothing.
		if (mAdServiceMap != null && !mAdServiceMap.isEmpty() && targetAdService != null && operation <= 5 && operation >= 1){
			if (mAdServiceMap.containsKey(targetAdService)){
				AdService service = mAdServiceMap.get(targetAdService);
				if (service != null){
					switch(operation){
					case 1:
						// A null context skips the start; destroy, pause and resume pass a null
						// context because they never reach this case.
						if (context != null){
							service.start(context, delegate, configurationOptions);
						}
						break;
					case 5:
						service.destroy();
						break;
					case 3:
						service.pause();
						break;
					case 4:
						service.resume();
						break;
					case 2:
						// A null delegate leaves the service's current delegate unchanged.
						if (delegate != null){
							service.setAdsDelegate(delegate);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void destroy() {
		mConfiguration.destroy();
		mLocalStorage.destroy();
		mRemoteService.destroy();
		mReportService.destroy();
		if (mStandInLoadService != null){
			mStandInLoadService.destroy();
		}
		mIncentivizedCreditQueue.destroy();
		// Only the "mopub" entry is destroyed. Other map entries receive no destroy call.
		modifyAdService(null, null, null, "mopub", 5);
		// The thread is quit after every service is destroyed, and the field is then cleared. Any
		// later start or destroy call on this instance would dereference null.
		mHandlerThread.quit();
		mHandlerThread = null;
	}

	@Override
	public void setAdsDelegate(AdsDelegate adsDelegate) {
		mConfiguration.setAdsDelegate(adsDelegate);
		mLocalStorage.setAdsDelegate(adsDelegate);
		mRemoteService.setAdsDelegate(adsDelegate);
		mReportService.setAdsDelegate(adsDelegate);
		if (mStandInLoadService != null){
			mStandInLoadService.setAdsDelegate(adsDelegate);
		}
		mIncentivizedCreditQueue.setAdsDelegate(adsDelegate);
		modifyAdService(null, adsDelegate, null, "mopub", 2);
	}

	@Override
	public AdConfiguration getConfiguration() {
		return mConfiguration;
	}

	@Override
	public void addGlobalContextParameter(String key, AdTargetingValue value) {
		mRemoteService.addGlobalContextParameter(key, value);
	}

	@Override
	public void removeGlobalContextParameter(String key) {
		mRemoteService.removeGlobalContextParameter(key);
	}
	
	@Override
	public void removeAllGlobalContextParameters() {
		mRemoteService.removeAllGlobalContextParameters();
	}

	@Override
	public BannerView createBannerView(Activity activity, String adSlotName) {
		BannerView bannerView = new BannerView(activity);
		// The banner's container is taken from the newly built view and placed in the parameters
		// before the controller exists. The controller is then wired back into the view.
		BannerControllerParameters bannerParams = createBannerParameters(adSlotName, bannerView.getAdContainer());
		BannerController bannerController = new BannerController(activity, bannerParams);
		bannerView.initialize(bannerController, bannerController);
		return bannerView;
	}

	@Override
	public PrestitialAd createPrestitialAd(Activity activity, String adSlotName) {
		PrestitialControllerParameters prestitialParams = createPrestitialParameters(adSlotName);
		PrestitialController prestitialController = new PrestitialController(activity, prestitialParams);
		return prestitialController;
	}

	@Override
	public InterstitialAd createInterstitialAd(Activity activity, String adSlotName) {
		InterstitialControllerParameters interstitialParams = createInterstitialParameters(adSlotName);
		InterstitialController interstitialController = new InterstitialController(activity, interstitialParams);
		return interstitialController;
	}

	@Override
	public InterstitialAd createInterstitialAd(Activity activity, String ... adSlotNames) {
		// Slot names pass through a HashSet, so duplicates collapse. For example, ("a", "b", "a")
		// yields two controllers, and their order follows HashSet iteration, not the argument
		// order.
		ParallelInterstitialController parallelInterstitialController = new ParallelInterstitialController(createInterstitialAds(activity, new HashSet<String>(Arrays.asList(adSlotNames))));
		return parallelInterstitialController;
	}
	
	@Override
	public RewardedAd createRewardedAd(Context context, String adSlotName) {
		RewardedControllerParameters rewardedParams = createRewardedParameters(adSlotName);
		RewardedController rewardedController = new RewardedController(context, rewardedParams);
		return rewardedController;
	}
	
	@Override
	public IncentivizedCreditQueue getIncentivizedCreditQueue() {
		return mIncentivizedCreditQueue;
	}
	
	@Override
	public void pause() {
		if (!this.mPaused){
			// The flag is set before the services are paused, so a re-entrant pause call during
			// this sequence is ignored.
			mPaused = true;
			mConfiguration.pause();
			mLocalStorage.pause();
			mRemoteService.pause();
			mReportService.pause();
			if (mStandInLoadService != null){
				mStandInLoadService.pause();
			}
			mIncentivizedCreditQueue.pause();
			
			modifyAdService(null, null, null, "mopub", 3);
		}
	}

	@Override
	public void resume() {
		if (this.mPaused){
			mConfiguration.resume();
			mLocalStorage.resume();
			mRemoteService.resume();
			mReportService.resume();
			if (mStandInLoadService != null){
				mStandInLoadService.resume();
			}
			mIncentivizedCreditQueue.resume();

			modifyAdService(null, null, null, "mopub", 4);
			
			// The flag is cleared only after every service has resumed. If one of those calls
			// throws, the factory still reports paused and the next resume runs the whole sequence
			// again.
			mPaused = false;
		}
	}

	@Override
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	public void setAdEngineUrlOverride(String url) {
		mRemoteService.setAdEngineUrlOverride(url);
	}

	@Override
	public void startStandInAdLoad(Context ctx, AdsDelegate delegate) {
		if (mStandInLoadService != null){
			mStandInLoadService.start(ctx, delegate, mClientConfigOptions);
		}
	}

	
	@Override
	public void completeActivity(Context context, IncentivizedCredit incentivizedCredit, CompleteActivityListener activityListener) {
		this.mRemoteService.completeActivity(context, incentivizedCredit, activityListener);
	}

	@Override
	public void loadCustomContent(Activity activity, CustomContentDelegate delegate, String adSlotName){
		//build the custom content controller parameters
		CustomContentControllerParameters params = new CustomContentControllerParameters();
		
		// The parameters are filled by hand rather than through setCommonBaseParameters, so custom
		// content receives no ad service map or credit queue. The controller loads immediately and
		// is not returned, so the caller holds no reference to it.
		params.mRemoteService = this.mRemoteService;
		params.mReportService = this.mReportService;
		params.mConfiguration = this.mConfiguration;
		params.mSlotName = adSlotName;
		params.mSlotType = LineItem.AdSlotType.CustomContent;
		params.mAppId = this.mAppId;
		params.mClientId = this.mClientId;
		params.delegate = delegate;
		params.mClientConfigurationOptions = this.mClientConfigOptions;
		
		//create custom content controller
		CustomContentController controller = new CustomContentController(activity, params);
		//call load on the controller
		controller.loadCustomContent();
	}
	
	private BannerControllerParameters createBannerParameters(String adSlotName, AdContainer adContainer){
		BannerControllerParameters bannerParams = new BannerControllerParameters();
		setCommonBaseParameters(bannerParams, adSlotName, LineItem.AdSlotType.Banner);		
		bannerParams.mAdContainer = adContainer;
		
		return bannerParams;
	}
	
	private PrestitialControllerParameters createPrestitialParameters(String adSlotName){
		PrestitialControllerParameters prestitialParams = new PrestitialControllerParameters();
		setCommonBaseParameters(prestitialParams, adSlotName, LineItem.AdSlotType.Prestitial);		
		// Prestitial, interstitial and rewarded parameters carry the shared credit queue; banner
		// parameters do not.
		prestitialParams.mIncentivizedCreditQueue = mIncentivizedCreditQueue;
		
		return prestitialParams;
	}
	
	private InterstitialControllerParameters createInterstitialParameters(String adSlotName){
		InterstitialControllerParameters interstitialParams = new InterstitialControllerParameters();
		setCommonBaseParameters(interstitialParams, adSlotName, LineItem.AdSlotType.Interstitial);		
		interstitialParams.mIncentivizedCreditQueue = mIncentivizedCreditQueue;
		
		return interstitialParams;
	}
	
	private RewardedControllerParameters createRewardedParameters(String adSlotName){
		RewardedControllerParameters rewardedParams = new RewardedControllerParameters();
		setCommonBaseParameters(rewardedParams, adSlotName, LineItem.AdSlotType.Rewarded);		
		rewardedParams.mIncentivizedCreditQueue = mIncentivizedCreditQueue;
		
		return rewardedParams;
	}
	
	private void setCommonBaseParameters(BaseAdSlotControllerParameters baseParams, String slotName, LineItem.AdSlotType slotType){
		baseParams.mAppId = mAppId;
		baseParams.mClientId = mClientId;
		baseParams.mRemoteService = mRemoteService;
		baseParams.mReportService = mReportService;
		baseParams.mConfiguration = mConfiguration;
		// The map is shared by reference and may be null, so each controller has to handle a
		// missing map.
		baseParams.mAdServiceMap = mAdServiceMap;
		baseParams.mClientConfigurationOptions = mClientConfigOptions;
		baseParams.mSlotName = slotName;
		baseParams.mSlotType = slotType;
	}
	
	private List<InterstitialController> createInterstitialAds(Activity activity, Set<String> adSlotNames) {
		List<InterstitialController> interstitialAds = new ArrayList<InterstitialController>();
		
		for (String currentSlotName : adSlotNames) {
			// The cast holds because the single-slot overload always constructs an
			// InterstitialController.
			interstitialAds.add((InterstitialController) createInterstitialAd(activity, currentSlotName));
		}
		
		return interstitialAds;
	}


}
