/*
 * Each test starts an AdEngineServer, points MeldelixAdsManager at its URL, resets consent and
 * prebid state, launches Main and creates a fresh ZadeManager. Ads and the server are shut down
 * after every test. Results are read from two places: ShadowZadeManager.calls, which holds the
 * text of each call the manager makes toward the game, and the log entries under the MoPub tag. A
 * test calls init before using any slot, because MoPub initialisation completes asynchronously and
 * is signalled by the MOPUB_READY call.
 */
package com.meldelix.ds.ads;

import static com.meldelix.ds.ads.ZadeManagerTest.waitFor;
import static com.meldelix.ds.ads.ZadeManagerTest.waitForCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.newdst.Main;
import com.meldelix.sdk.mobileads.AdsTestSupport;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.PrivacyConsent;
import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.mopub.mobileads.MoPubView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * MoPub mediation and Amazon prebid as the game runs them: ZadeManager.Init and the slot methods;
 * slots named with "mopub" get a MoPub line item from the ad-engine stand-in, shown through the
 * MoPub and Amazon DTB stand-ins, whose requests are read from their log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZadeManager.class)
public class MediationTest {
    /**
     * Call text the game receives when MoPub finishes initialising. init waits for it before any
     * slot is used.
     */
    private static final String MOPUB_READY = "mediatorSdkInitializationFinished mopub Initialization has been finished!";

    private AdEngineServer server;
    private Main main;
    private ZadeManager zade;

    @Before
    public void launchGame() throws Exception {
        server = new AdEngineServer();
        // The override is set before Main starts so that every ad-engine request of the session
        // goes to this server.
        MeldelixAdsManager.setAdEngineUrlOverride(server.start());
        // as in a new process: consent read from this run's storage, prebid off until Init sets it up
        AdsTestSupport.resetField(PrivacyConsent.getInstance(), "mApplicationContext");
        // A static flag, so a previous test's prebid setup would otherwise carry over.
        MeldelixAdsManager.isAmazonPrebidEnabled = false;
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Cleared after launch so that calls made while Main starts are not counted by the tests.
        ShadowZadeManager.calls.clear();
        zade = new ZadeManager();
    }

    @After
    public void endSession() throws Exception {
        AdsTestSupport.stopAds();
        server.stop();
    }

    private void init() throws Exception {
        // The arguments are user id, app id, client id 7 and false. The client id reappears in the
        // rewarded-video payload checked later.
        assertTrue(zade.Init("user-1", "app-1", 7, false));
        waitForCall(MOPUB_READY);
    }

    private static boolean logged(String tag, String text) {
        // Substring match over every message logged under the tag during the test, so order and
        // surrounding text are ignored.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static boolean called(String start) {
        // Prefix match, used where the end of a call's text varies.
        return ShadowZadeManager.calls.stream().anyMatch(call -> call.startsWith(start));
    }

    /**
     * Writes prebid settings into the preferences that Init reads, so it must run before init.
     * units is a comma-joined list of unit entries.
     */
    private void prebid(String units) {
        main.getSharedPreferences(ZadeAdEosConfig.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(ZadeAdEosConfig.AMAZON_HEADER_PREBID_ENABLED, true)
                .putString(ZadeAdEosConfig.AMAZON_PREBID_JSON_DATA, "{\"amazonAdUnitData\":[" + units + "]}").commit();
    }

    private static String unit(String slot, String uuid) {
        // Builds one entry of amazonAdUnitData. The MoPub unit is the slot name plus -unit, which
        // is the name the MoPub log lines are matched on.
        return "{\"name\":\"" + slot + "\",\"mopub_adunit\":\"" + slot + "-unit\",\"amazon_uuid\":\"" + uuid + "\",\"width\":320,\"height\":50}";
    }

    /** The consent answer a consent creative reports, as MRAIDCreativeAdapter.reportAdConsent does. */
    private void reportConsent(long version) throws Exception {
        // The version is the consent answer. In the tests below, 3 grants consent, 0 revokes it
        // and -1 leaves the choice unchanged. The timestamp is fixed.
        AdsTestSupport.reportService().reportConsent(null, new JSONObject().put("version", version).put("timestamp", 5000));
    }

    @Test
    public void moPubStartsWithTheConsentThenTheGameIsTold() throws Exception {
        init();
        // Init passes MoPub its ad unit, INFO logging, and the Google adapter configuration with
        // npa set to 0.
        assertTrue(logged("MoPub", "initialize with ad unit YOUR_MOPUB_AD_UNIT_ID, log level INFO, "
                + "networks {com.mopub.mobileads.GooglePlayServicesAdapterConfiguration={npa=0}}"));
        // no choice stored yet: MoPub may not personalise
        assertTrue(logged("MoPub", "consent revoked"));
    }

    @Test
    public void consentFromTheAdEngineIsSavedBroadcastAndPushedToMoPub() throws Exception {
        init();
        // Clearing the log ensures the consent lines below can only come from these reports, not
        // from init.
        ShadowLog.clear();
        reportConsent(3);
        waitFor(() -> logged("MoPub", "consent granted"));
        // A granted answer is saved as version in the zade_privacy_consent preferences.
        assertEquals(3, main.getSharedPreferences("zade_privacy_consent", Context.MODE_PRIVATE).getLong("version", -1));

        reportConsent(0);
        waitFor(() -> logged("MoPub", "consent revoked"));
        // Version 0 sets the status to No.
        assertEquals(PrivacyConsent.Status.No, PrivacyConsent.getInstance().getStatus());

        // an unknown answer does not replace the choice: nothing is broadcast
        final int[] broadcasts = new int[1];
        // Registered only now, so it counts just what the unknown answer broadcasts.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(PrivacyConsent.CONSENT_CHANGED_BROADCAST_ACTION));
        reportConsent(-1);
        // The ad-engine storage still records the raw answer. Waiting for it shows the report was
        // processed before the test checks that nothing else changed.
        waitFor(() -> AdEngineClientStorage.getSharedStorage(main).getValuesAsJSON().optString("ad_consent").contains("\"version\":-1"));
        // Lets remaining queued work run, so that a late broadcast would still be counted.
        AdsTestSupport.settle();
        assertEquals(PrivacyConsent.Status.No, PrivacyConsent.getInstance().getStatus());
        assertEquals(0, broadcasts[0]);
    }

    @Test
    public void moPubBannerAndInterstitialShowTheThirdPartyItems() throws Exception {
        init();
        // Set before loading so that the player id reaches the customer field of the interstitial
        // request.
        zade.SetPlayerId("player-7");
        zade.LoadBanner("banner_mopub");
        zade.ShowBanner("banner_mopub");
        waitForCall("onDisplayedBannerAd banner_mopub");
        assertTrue(ShadowZadeManager.calls.contains("onLoadedBannerAd banner_mopub"));
        // Each MoPub request carries slot: followed by the slot name as a keyword.
        assertTrue(logged("MoPub", "banner request for banner_mopub-unit with keywords slot:banner_mopub"));
        View banner = zade.bannerAdsBySlotName.get("banner_mopub");
        // The MoPub view sits directly inside the SDK's banner view, which the bannerAdsBySlotName
        // map holds.
        View creative = AdsTestSupport.creativeView(banner);
        assertTrue(creative instanceof MoPubView);
        assertEquals(banner, creative.getParent());
        // A click on the MoPub view reaches the game as a banner click.
        creative.performClick();
        assertTrue(ShadowZadeManager.calls.contains("onClickedBannerAd banner_mopub"));

        zade.LoadInterstitial("interstitial_mopub", true);
        waitForCall("onLoadedInterstitialAd interstitial_mopub");
        // the player id the ad engine keeps goes to MoPub as the customer
        assertTrue(ShadowLog.getLogsForTag("MoPub").stream().anyMatch(log -> log.msg.matches(
                "interstitial request for interstitial_mopub-unit with keywords slot:interstitial_mopub\\S* for customer \\S*player-7")));
        zade.ShowInterstitial("interstitial_mopub", true);
        waitForCall("onDismissedInterstitialAd interstitial_mopub false");
        assertTrue(ShadowZadeManager.calls.contains("onDisplayedInterstitialAd interstitial_mopub"));
        // MoPub shows it in its own activity, not in the SDK's container
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void moPubRewardedVideoEarnsItsCredit() throws Exception {
        init();
        zade.LoadRewardedAd("rewarded_mopub", true);
        waitForCall("onLoadedRewardedAd rewarded_mopub");
        zade.ShowRewardedAd("rewarded_mopub", true);
        // The credit call names the currency, the amount and the slot, and arrives before the
        // dismissal that reports true.
        waitForCall("delayedCredit coins 10 rewarded_mopub");
        assertTrue(ShadowZadeManager.calls.contains("onDisplayedRewardedAd rewarded_mopub"));
        waitForCall("onDismissedRewardedAd rewarded_mopub true");
        // the video went to MoPub with the ad's identity
        String shown = ShadowLog.getLogsForTag("MoPub").stream().filter(log -> log.msg.startsWith("rewarded video shown"))
                .findFirst().get().msg;
        // The last word of the log line is Base64 of a JSON object. It carries the slot name and
        // the app and client ids given to Init.
        JSONObject data = new JSONObject(new String(Base64.decode(shown.substring(shown.lastIndexOf(' ') + 1), Base64.NO_WRAP), "UTF-8"));
        assertEquals("rewarded_mopub", data.getString("adSlotName"));
        assertEquals("app-1", data.getString("appId"));
        assertEquals(7, data.getInt("clientId"));
    }

    @Test
    public void moPubWithoutAFillFailsTheSlots() throws Exception {
        init();
        zade.LoadInterstitial("interstitial_mopub_nofill", true);
        zade.LoadRewardedAd("rewarded_mopub_nofill", true);
        zade.LoadBanner("banner_mopub_nofill");
        // The banner reports its failure as soon as there is no fill.
        waitForCall("onFailedBannerAd banner_mopub_nofill");
        // the full-screen slots try again until their load timeout
        AdsTestSupport.advanceUntil("the load timeouts", Duration.ofSeconds(2), () -> called("onFailedToLoadInterstitialAd") && called("onFailedToLoadRewardedAd"));
        assertTrue(ShadowZadeManager.calls.contains("onFailedToLoadInterstitialAd interstitial_mopub_nofill"));
        assertTrue(ShadowZadeManager.calls.contains("onFailedToLoadRewardedAd rewarded_mopub_nofill"));
        // No slot reports a load at any point, even after the retries.
        assertFalse(called("onLoaded"));
    }

    @Test
    public void amazonPrebidKeywordsGoWithTheMoPubRequests() throws Exception {
        // the shipped settings name these two slots' ad units
        init();
        zade.LoadBanner("banner_mopub");
        zade.LoadInterstitial("interstitial_mopub", true);
        waitForCall("onLoadedBannerAd banner_mopub");
        waitForCall("onLoadedInterstitialAd interstitial_mopub");
        // With the shipped prebid data, each request's keywords gain a dtb_bid and a dtb_slot
        // naming the Amazon slot for that format.
        assertTrue(logged("MoPub", "banner request for banner_mopub-unit with keywords slot:banner_mopub,dtb_bid:"));
        assertTrue(logged("MoPub", ",dtb_slot:YOUR_AMAZON_BANNER_UUID"));
        assertTrue(logged("MoPub", "interstitial request for interstitial_mopub-unit with keywords slot:interstitial_mopub,dtb_bid:"));
        assertTrue(logged("MoPub", ",dtb_slot:YOUR_AMAZON_INTERSTITIAL_UUID"));
        for (String unit : new String[]{"banner_mopub-unit", "interstitial_mopub-unit"}) {
            // Each unit gets two ads_prebid counts: a started one, and a succeeded one whose bid
            // source varies, hence the regex.
            assertTrue(called("logCount ads_prebid load_ad started null amazon:YOUR_AMAZON_APP_KEY " + unit + " 0 null "));
            assertTrue(ShadowZadeManager.calls.stream().anyMatch(call -> call.matches(
                    "logCount ads_prebid load_ad succeeded amazon:\\S+ amazon:YOUR_AMAZON_APP_KEY " + unit + " 0 null .*")));
        }
    }

    @Test
    public void prebidFailuresLeaveTheKeywordsAndAreCountedOnce() throws Exception {
        // a bid without keywords for the banner, no sizes for a prestitial, no data for the interstitial
        prebid(unit("banner_mopub", "") + "," + unit("prestitial_mopub", "uuid-p"));
        init();
        zade.LoadBanner("banner_mopub");
        zade.LoadInterstitial("interstitial_mopub", true);
        zade.LoadPrestitial("prestitial_mopub");
        waitForCall("onLoadedBannerAd banner_mopub");
        waitForCall("onLoadedInterstitialAd interstitial_mopub");
        waitForCall("onLoadedPrestitialAd prestitial_mopub");
        // Uses equals rather than contains because the banner request carries no prebid keywords
        // at all.
        assertTrue(ShadowLog.getLogsForTag("MoPub").stream().anyMatch(log -> log.msg.equals("banner request for banner_mopub-unit with keywords slot:banner_mopub")));
        assertTrue(logged("MoPub", "interstitial request for interstitial_mopub-unit with keywords slot:interstitial_mopub for"));
        assertTrue(logged("MoPub", "interstitial request for prestitial_mopub-unit with keywords slot:prestitial_mopub for"));

        // The banner bid came back without keywords and is counted with its own amazon reason.
        assertTrue(ShadowZadeManager.calls.stream().anyMatch(call -> call.matches(
                "logCount ads_prebid load_ad amazon:\\S+ amazon: missing keywords amazon:YOUR_AMAZON_APP_KEY banner_mopub-unit 0 null .*")));
        // interstitial_mopub has no entry in the stored data, so prebid never starts and the
        // reason is the missing config data.
        assertTrue(called("logCount ads_prebid load_ad not_started zade: config-data missing amazon:unknown interstitial_mopub-unit 0 null "));
        // Exactly one count names that unit, so its missing data is not counted a second time.
        assertEquals(1, ShadowZadeManager.calls.stream().filter(call -> call.contains(" interstitial_mopub-unit ")).count());
        // The prestitial request fails with REQUEST_ERROR, while its MoPub request still goes out
        // without prebid keywords, as checked above.
        assertTrue(called("logCount ads_prebid load_ad failed amazon: failure with message: REQUEST_ERROR amazon:YOUR_AMAZON_APP_KEY prestitial_mopub-unit 0 null "));
    }
}
