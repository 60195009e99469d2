package com.meldelix.ds.ads;

import static com.meldelix.ds.ads.ZadeManagerTest.container;
import static com.meldelix.ds.ads.ZadeManagerTest.creative;
import static com.meldelix.ds.ads.ZadeManagerTest.events;
import static com.meldelix.ds.ads.ZadeManagerTest.interstitial;
import static com.meldelix.ds.ads.ZadeManagerTest.loadedPage;
import static com.meldelix.ds.ads.ZadeManagerTest.waitFor;
import static com.meldelix.ds.ads.ZadeManagerTest.waitForCall;
import static com.meldelix.sdk.mobileads.AdsTestSupport.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.newdst.Main;
import com.meldelix.sdk.mobileads.AdResource;
import com.meldelix.sdk.mobileads.AdsTestSupport;
import com.meldelix.sdk.mobileads.AdsVideoView;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.InterstitialActivity;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.customcontent.CustomContent;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.video.ZAPVideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rich, video and custom-content ads in the game's ad session (ZadeManager.Init): Rich (MRAID) line
 * items in the interstitial container, the banner and a rewarded slot, a Video line item in
 * AdsVideoView, a precached rewarded ad that expires; the SDK's calls no game code makes yet: the
 * stand-in ad load, the multi-slot interstitial, custom content. The page's script and the video
 * decoder are the renderer's part: the test makes the MRAID calls as mraid.js does (a navigation to
 * mraid://command?arguments) and fires the page's and the player's listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZadeManager.class)
public class RichVideoAndCustomAdsTest {
    private AdEngineServer server;
    private Main main;
    private ZadeManager zade;

    private void init(String settings) throws Exception {
        // Settings differ from test to test, so the server is created here instead of in a Before
        // method, and each test must call init first.
        server = new AdEngineServer(settings, 3600);
        MeldelixAdsManager.setAdEngineUrlOverride(server.start());
        main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowZadeManager.calls.clear();
        zade = new ZadeManager();
        assertTrue(zade.Init("user-1", "app-1", 7, false));
        // The settings must be JSON with an integer version, which the wait compares with the
        // version the SDK loaded.
        waitFor(() -> AdsTestSupport.configVersion() == new JSONObject(settings).getInt("version"));
    }

    @After
    public void endSession() throws Exception {
        AdsTestSupport.stopAds();
        server.stop();
    }

    /** The page's script makes an MRAID call. */
    private static void mraid(WebView page, String call) {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://" + call));
    }

    /** The url a button of the page passes to the MRAID function, as the script would encode it. */
    private static String argument(WebView page, String function) {
        Matcher argument = Pattern.compile("mraid\\." + function + "\\('([^']+)'").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(argument.find());
        return Uri.encode(argument.group(1));
    }

    /** What the SDK last told the page's script. */
    private static String told(WebView page) {
        // The SDK answers the script by loading javascript: URLs, so the last loaded URL is its
        // latest message.
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The params of the first event of that name, once the timed upload sent it. */
    private JSONObject event(String name) throws Exception {
        // Advances 60 s so the timed upload runs, then waits until the server holds the event.
        later(60);
        waitFor(() -> !events(server, name).isEmpty());
        return events(server, name).get(0);
    }

    @Test
    public void richInterstitialMakesItsMraidCalls() throws Exception {
        init("{\"version\":1}");
        zade.LoadInterstitial("interstitial_rich", true);
        WebView page = loadedPage(interstitial(zade, "interstitial_rich"));
        assertTrue(page instanceof MRAIDWebView);
        // Once loaded, the page is told it is ready as an interstitial.
        assertTrue(told(page).startsWith("javascript:mraid._ready(\"interstitial\""));
        waitForCall("onLoadedInterstitialAd interstitial_rich");
        zade.ShowInterstitial("interstitial_rich", true);
        ActivityController<InterstitialActivity> container = container(main);
        waitForCall("onDisplayedInterstitialAd interstitial_rich");

        mraid(page, "open?url=" + argument(page, "open"));
        // open starts an activity on the decoded URL and counts as a click.
        assertEquals(Uri.decode(argument(page, "open")), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(ShadowZadeManager.calls.contains("onClickedInterstitialAd interstitial_rich"));
        // an interstitial is already expanded
        mraid(page, "expand");
        // The refusal is reported back to the script.
        assertTrue(told(page).contains("expand refused"));

        // the video plays over the ad, the page hears its end
        mraid(page, "playVideo?url=" + argument(page, "playVideo"));
        ViewGroup layout = (ViewGroup) page.getParent();
        // The video view is added as the last child of the page's parent, and the VideoView is its
        // first child.
        ZAPVideoView video = (ZAPVideoView) layout.getChildAt(layout.getChildCount() - 1);
        VideoView player = (VideoView) video.getChildAt(0);
        assertEquals(Uri.decode(argument(page, "playVideo")), shadowOf(player).getVideoURIString());
        // Firing the completion listener removes the video view and tells the page videoComplete.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertNull(video.getParent());
        assertTrue(told(page).contains("mraid._fire(\"videoComplete\",[true,null])"));
        // Completion is also uploaded as a complete event for the slot.
        assertEquals("interstitial_rich", event("complete").getString("adSlotName"));

        mraid(page, "close");
        // close finishes the container, and the dismissal reaches the game only once the activity
        // is torn down.
        assertTrue(container.get().isFinishing());
        container.pause().stop().destroy();
        waitForCall("onDismissedInterstitialAd interstitial_rich false");
    }

    @Test
    public void richBannerExpandsResizesAndCollapses() throws Exception {
        init("{\"version\":1}");
        zade.LoadBanner("banner_rich");
        zade.ShowBanner("banner_rich");
        BannerView banner = zade.bannerAdsBySlotName.get("banner_rich");
        WebView page = loadedPage(banner);
        waitForCall("onDisplayedBannerAd banner_rich");
        assertEquals(banner, page.getParent());
        // Baseline count of selectAds calls. A rotation of the banner would add one.
        int selects = server.getCallCount("selectAds");

        mraid(page, "expand");
        // Expanding fills the display height and sets the script's state to expanded.
        assertEquals(main.getResources().getDisplayMetrics().heightPixels, page.getLayoutParams().height);
        assertTrue(told(page).contains("mraid._setState(\"expanded\")"));
        // an expanded ad is not rotated away
        later(30);
        // Thirty seconds pass with no new selectAds call.
        assertEquals(selects, server.getCallCount("selectAds"));
        mraid(page, "collapse");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
        mraid(page, "resize?width=320&height=250");
        // resize works in dp: 250 is multiplied by the display density, so at density 1.5 the
        // height is 375 pixels.
        assertEquals(Math.round(250 * main.getResources().getDisplayMetrics().density), page.getLayoutParams().height);
        later(30);
        // A resized ad is not rotated either.
        assertEquals(selects, server.getCallCount("selectAds"));

        mraid(page, "open?url=" + argument(page, "open"));
        assertTrue(ShadowZadeManager.calls.contains("onClickedBannerAd banner_rich"));
        // collapsed, it rotates again a full interval later
        mraid(page, "collapse");
        later(30);
        // After the final collapse, exactly one more selectAds call follows 30 s later.
        waitFor(() -> server.getCallCount("selectAds") == selects + 1);
    }

    @Test
    public void richRewardedAdCreditsThroughMraid() throws Exception {
        init("{\"version\":1}");
        zade.LoadRewardedAd("rewarded_rich", true);
        WebView page = loadedPage(zade.rewardedAdsBySlotName.get("rewarded_rich"));
        waitForCall("onLoadedRewardedAd rewarded_rich");
        zade.ShowRewardedAd("rewarded_rich", true);
        ActivityController<InterstitialActivity> container = container(main);
        waitForCall("onDisplayedRewardedAd rewarded_rich");

        // closing before the credit asks first; the viewer goes on
        mraid(page, "close");
        // The container stays open, and the negative button keeps the viewer in the ad.
        assertFalse(container.get().isFinishing());
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The credit call passes the page's payload and a signature, and the game then hears a
        // delayed credit of 10 coins for the slot.
        mraid(page, "credit?payload=" + argument(page, "credit") + "&signature=sig");
        waitForCall("delayedCredit coins 10 rewarded_rich");
        // a toast without a length shows for the short time
        mraid(page, "toast?message=Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        mraid(page, "close");
        container.pause().stop().destroy();
        // The true in the dismissal follows from the credit earned above.
        waitForCall("onDismissedRewardedAd rewarded_rich true");
    }

    @Test
    public void videoPlaysWithItsTimerAndRedirectButton() throws Exception {
        init("{\"version\":1}");
        zade.LoadInterstitial("interstitial_video", true);
        AdsVideoView video = (AdsVideoView) creative(interstitial(zade, "interstitial_video"));
        VideoView player = (VideoView) video.getChildAt(0);
        // A 20 s duration plus the prepared event make the player ready, which lets the load
        // complete.
        shadowOf(player).setDuration(20000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        waitForCall("onLoadedInterstitialAd interstitial_video");
        TextView timer = video.findViewById(AdResource.id.timerLabel.id(main));
        // The timer shows the whole seconds remaining as two digits: 20000 ms shows as 20.
        assertEquals("20", timer.getText().toString());

        zade.ShowInterstitial("interstitial_video", true);
        container(main);
        waitForCall("onDisplayedInterstitialAd interstitial_video");
        player.seekTo(11000);
        later(1);
        // After seeking to 11000 ms and one 1 s tick, 20 - 11 = 9 seconds remain, shown as 09.
        assertEquals("09", timer.getText().toString());

        // a tap shows the redirect button for 3 s
        player.performClick();
        View redirect = video.findViewById(AdResource.id.redirectButton.id(main));
        // Visibility is set on the button's parent, not on the button itself.
        assertEquals(View.VISIBLE, ((View) redirect.getParent()).getVisibility());
        redirect.performClick();
        // The redirect opens an ad-engine landing URL and counts as a click.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("/adengine/landing/"));
        assertTrue(ShadowZadeManager.calls.contains("onClickedInterstitialAd interstitial_video"));
        later(3);
        // Three seconds later the button's parent is hidden again.
        assertEquals(View.INVISIBLE, ((View) redirect.getParent()).getVisibility());

        player.seekTo(16000);
        later(1);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        // Seeking to 16000 of 20000 ms and then completing yields every quartile event, each
        // uploaded with the slot name.
        for (String quartile : new String[] {"firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            assertEquals("interstitial_video", event(quartile).getString("adSlotName"));
        }
    }

    @Test
    public void precachedRewardedAdExpires() throws Exception {
        // With precacheTTL 0, a precached ad expires once a second of wall-clock time has passed.
        init("{\"version\":2,\"precacheTTL\":0}");
        zade.LoadRewardedAd("rewarded_expiring", true);
        loadedPage(zade.rewardedAdsBySlotName.get("rewarded_expiring"));
        waitForCall("onLoadedRewardedAd rewarded_expiring");
        // the SDK times a precache by the wall clock, which the test cannot advance: a TTL of 0 s
        Thread.sleep(1100);
        zade.PrecacheRewardedAd("rewarded_expiring");
        waitForCall("onExpiredRewardedAd rewarded_expiring");
        // The expired ad is removed from the slot map, not only marked unavailable.
        assertFalse(zade.IsRewardedAdAvailable("rewarded_expiring"));
        assertNull(zade.rewardedAdsBySlotName.get("rewarded_expiring"));
    }

    @Test
    public void standInAdLoadsItsPage() throws Exception {
        init("{\"version\":2,\"standInPayloadType\":\"HTML\",\"standInPayload\":\"<b>stand-in</b>\"}");
        MeldelixAdsManager.startStandInAdLoad(main, null);
        WebView page = AdsTestSupport.standInPage();
        // The HTML payload is preceded by a script that defines window.mraid.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.matches("(?s)<script>.*window.mraid.*</script><b>stand-in</b>"));
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        assertTrue(told(page).startsWith("javascript:mraid._ready(\"interstitial\""));
        // The loading service's latest log line reports success once the page finishes.
        assertTrue(standInLog().startsWith("Loaded MRAIDWebView successfully"));

        MeldelixAdsManager.startStandInAdLoad(main, null);
        WebView next = AdsTestSupport.standInPage();
        // A receive error on a second load is logged as a failure.
        shadowOf(next).getWebViewClient().onReceivedError(next, -2, "host lookup failed", "about:blank");
        assertTrue(standInLog().startsWith("Failed to load MRAIDWebView."));
    }

    private static String standInLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DefaultAdStandInLoadService");
        // Only the newest entry matters, since both loads log under the same tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void multiSlotInterstitialShowsTheFirstLoadedAdAndFallsBack() throws Exception {
        init("{\"version\":1}");
        // A single ad that covers two slots.
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(main, "interstitial_one", "interstitial_two");
        ad.setDelegate(new ZadeInterstitialAdDelegate(zade));
        ad.show(true);
        // Showing before anything has loaded fails for both slot names, joined by a comma in
        // either order.
        waitFor(() -> ShadowZadeManager.calls.stream().anyMatch(call -> call.matches("onFailedToDisplayInterstitialAd interstitial_(one|two),interstitial_(one|two)")));
        ad.precache();
        // The pages finish with interstitial_two first, yet the game is told that interstitial_one
        // loaded.
        loadedPage(AdsTestSupport.slot(ad, "interstitial_two"));
        loadedPage(AdsTestSupport.slot(ad, "interstitial_one"));
        waitForCall("onLoadedInterstitialAd interstitial_one");
        assertTrue(ad.isLoaded());

        // the first loaded ad's container never comes up: after the display timeout the next shows
        ad.show(true);
        assertEquals(InterstitialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        later(10);
        container(main);
        waitForCall("onDisplayedInterstitialAd interstitial_one");
        assertFalse(ShadowZadeManager.calls.contains("onFailedToDisplayInterstitialAd interstitial_two"));
        // Showing uses up the ad, so it is no longer loaded.
        assertFalse(ad.isLoaded());
    }

    /** A game's custom-content delegate: what it hears, as "event slot args". */
    private static class Content implements CustomContentDelegate {
        final List<String> heard = new ArrayList<>();
        /**
         * Set on each successful load. The tests poll it for non-null to tell when loading has
         * ended.
         */
        ArrayList<CustomContent> items;

        @Override
        public void onLoadedCustomContent(ArrayList<CustomContent> customContents, String slotName) {
            items = customContents;
            heard.add("loaded " + slotName + " " + customContents.size());
        }

        @Override
        public void onFailedLoadCustomContent(String slotName, String cause) {
            heard.add("failed " + slotName + " " + cause);
        }

        @Override
        public void onHandledClick(String slotName, long lineItemId, String url) {
            heard.add("clicked " + slotName + " " + lineItemId + " " + url);
        }

        @Override
        public void onFailedHandleClick(String slotName, long lineItemId, String url, String error) {
            heard.add("click failed " + slotName + " " + lineItemId + " " + error);
        }
    }

    @Test
    public void customContentIsDeliveredAndClicked() throws Exception {
        init("{\"version\":1}");
        Content content = new Content();
        MeldelixAdsManager.loadCustomContent(main, content, "custom_offers");
        waitFor(() -> content.items != null);
        assertEquals("[loaded custom_offers 2]", content.heard.toString());
        // The second of the two items is used. Its payload holds a click URL and a title beginning
        // with the slot name.
        CustomContent item = content.items.get(1);
        String click = item.getJsonPayload().getString("click");
        assertTrue(item.getJsonPayload().getString("title").startsWith("custom_offers "));

        // The click opens the URL, tells the delegate along with the line item id, and is uploaded
        // as a click event carrying that url.
        item.trackAndHandleClicked(click);
        assertEquals(click, shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("clicked custom_offers " + item.getLineItemID() + " " + click, content.heard.get(1));
        assertEquals(click, event("click").getString("url"));
        // An empty URL cannot be opened, and the delegate hears the failure.
        item.trackAndHandleClicked("");
        assertEquals("click failed custom_offers " + item.getLineItemID() + " Error opening URL", content.heard.get(2));
    }

    @Test
    public void customContentWithoutItemsFailsAsUnfulfilled() throws Exception {
        init("{\"version\":1}");
        Content content = new Content();
        MeldelixAdsManager.loadCustomContent(main, content, "custom_empty");
        waitFor(() -> !content.heard.isEmpty());
        // A slot with no items reports failure with the cause unfulfilled.
        assertEquals("[failed custom_empty unfulfilled]", content.heard.toString());
    }

    @Test
    public void cachedCustomContentIsTimedFromItsLoad() throws Exception {
        init("{\"version\":2,\"selectAdsCacheEnabled\":true}");
        Content content = new Content();
        int selects = server.getCallCount("selectAds");
        MeldelixAdsManager.loadCustomContent(main, content, "custom_mopub");
        // the answer, and another one kept for the next load
        waitFor(() -> content.items != null && AdsTestSupport.cached("custom_mopub"));
        // Lets the cache fill finish, so the next load is served from the cache.
        AdsTestSupport.settle();
        content.items = null;
        MeldelixAdsManager.loadCustomContent(main, content, "custom_mopub");
        // Served from the cache, the items are set before loadCustomContent returns, with no
        // waiting.
        assertEquals(1, content.items.size());
        // served from the cache: the only call it makes refills the cache
        AdsTestSupport.settle();
        // Three calls in all: the first load, the cache fill, and the refill after the cached
        // answer was used.
        assertEquals(selects + 3, server.getCallCount("selectAds"));

        later(60);
        waitFor(() -> events(server, "loadedAd").size() == 2 && events(server, "loadLineItem").size() == 2);
        // durations of this run (under an hour on any machine), not times of day
        for (JSONObject loaded : events(server, "loadedAd")) {
            // A load timed from the epoch would be far above 3600000 ms, so this bound shows that
            // durations are measured.
            assertTrue(loaded.toString(), loaded.getLong("loadMs") < 3600000);
        }
        for (JSONObject lineItem : events(server, "loadLineItem")) {
            assertTrue(lineItem.toString(), lineItem.getLong("startMs") < 3600000);
        }
    }
}
