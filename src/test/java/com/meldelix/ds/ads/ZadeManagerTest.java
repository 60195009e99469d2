/*
 * Runs ZadeManager against an AdEngineServer started for each test, whose address
 * MeldelixAdsManager is given before Main is launched; ShadowZadeManager records every native the
 * game would receive. Each test calls Init through init(), drives the slot methods and then waits
 * on recorded natives, server request counts or created views. Page and video events are delivered
 * by calling the WebViewClient and VideoView listeners that the SDK installed. Time is advanced
 * with AdsTestSupport.later in seconds, and the rotation, retry and timeout checks depend on those
 * exact totals. Teardown stops the SDK and then the server.
 */
package com.meldelix.ds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.meldelix.sdk.mobileads.AdsTestSupport.later;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.newdst.Main;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.AdsTestSupport;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.InterstitialActivity;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's ad session as the game runs it: the engine makes new ZadeManager() on the launcher
 * activity, calls Init and the slot methods; the SDK talks to the ad-engine stand-in; natives are
 * seen through ShadowZadeManager. The web page and the video decoder are the renderer's part: the
 * test delivers their events to the client and listeners the SDK set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZadeManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZadeManagerTest {
    /**
     * The native line that init() waits for, so no slot method runs before the session has
     * started.
     */
    private static final String SESSION = "sessionStartSuccessful zade Session start was successful!";

    /**
     * Replaced by startServer when a test needs a differently configured or restarted ad engine.
     */
    private AdEngineServer server;
    private Main main;
    private ZadeManager zade;

    @Before
    public void launchGame() throws Exception {
        // The server is started first so the URL override is set before Main launches and before
        // Init runs.
        startServer(new AdEngineServer());
        // as in a new process: prebid off and no tracker until Init sets them up
        MeldelixAdsManager.isAmazonPrebidEnabled = false;
        MeldelixAdsManager.setTrackCallback(null);
        // The activity is kept for the tests that check started activities, that parent containers
        // and that take screenshots.
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Cleared after launch so only natives caused by the test body are compared.
        ShadowZadeManager.calls.clear();
        // Reset because creditOfAnEndedSessionIsRefusedByAnotherAdEngine sets this static flag to
        // true.
        ShadowZadeManager.validationEnabled = false;
        // A new manager per test, as the engine creates one on the launcher activity.
        zade = new ZadeManager();
    }

    @After
    public void endSession() throws Exception {
        // The SDK is stopped before the server it talks to.
        AdsTestSupport.stopAds();
        server.stop();
    }

    private void startServer(AdEngineServer adEngine) throws Exception {
        server = adEngine;
        // The address returned by start() becomes the SDK's ad-engine URL, so each new server must
        // go through here.
        MeldelixAdsManager.setAdEngineUrlOverride(server.start());
    }

    private void init() throws Exception {
        // Init must return true; the arguments are the user id, the app id, 7 and false.
        assertTrue(zade.Init("user-1", "app-1", 7, false));
        waitForCall(SESSION);
    }

    /** Waits as AdsTestSupport.waitFor does, telling the natives so far when the condition never held. */
    static void waitFor(Callable<Boolean> condition) {
        // Passing an object whose toString reads calls means the failure message shows the natives
        // as they are when it is turned into text, not as they were when the wait began.
        AdsTestSupport.waitFor(new Object() {
            @Override
            public String toString() {
                return "the condition held; natives so far: " + ShadowZadeManager.calls;
            }
        }, condition);
    }

    static void waitForCall(final String call) throws Exception {
        // Matches a whole recorded line exactly, so spacing and "true"/"false" values must match
        // too.
        waitFor(() -> ShadowZadeManager.calls.contains(call));
    }

    /** The view a slot's creative loads in, once the SDK gave it its content. */
    static View creative(final Object ad) throws Exception {
        waitFor(() -> {
            View view = AdsTestSupport.creativeView(ad);
            // For a WebView it waits until loadDataWithBaseURL has given the view data; for any
            // other view it waits only until the view exists.
            return view instanceof WebView ? shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null : view != null;
        });
        return AdsTestSupport.creativeView(ad);
    }

    /** A view other than the given one that a slot's creative loads in. */
    static View newCreative(final Object ad, final View previous) throws Exception {
        // Compares by identity, so with previous null any creative is enough. The call to creative
        // inside the condition nests a second wait.
        waitFor(() -> creative(ad) != previous);
        return creative(ad);
    }

    static WebView loadedPage(Object ad) throws Exception {
        return loadedPage(ad, null);
    }

    static WebView loadedPage(Object ad, View previous) throws Exception {
        WebView page = (WebView) newCreative(ad, previous);
        // Robolectric's WebView does not load pages, so the test reports the finished load to the
        // SDK's client itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        return page;
    }

    static WebView failedPage(Object ad, View previous) throws Exception {
        WebView page = (WebView) newCreative(ad, previous);
        // Reports a load error through the four-argument onReceivedError, which the retry tests
        // use to make a creative fail.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup failed", "about:blank");
        return page;
    }

    /** The viewer taps the image: the page follows its link. */
    static void tap(WebView page) {
        // Takes the first href in the HTML the SDK loaded. The SDK's client must return true,
        // meaning it handles the link itself instead of letting the page navigate.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
    }

    static Object interstitial(ZadeManager zade, String zone) {
        // The slot's entry appears asynchronously after LoadInterstitial, so the test waits before
        // reading its interstitialAd field.
        waitFor(() -> zade.interstitialAdsBySlotName.get(zone) != null);
        return zade.interstitialAdsBySlotName.get(zone).interstitialAd;
    }

    /** The full-screen container the SDK asked for, started as the system would. */
    static ActivityController<InterstitialActivity> container(Activity main) {
        // Robolectric records startActivity calls instead of running them. The next one must
        // target InterstitialActivity, and it is then built with that intent and taken through
        // setup.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    private static ImageButton closeButton(Activity activity) {
        // Expects the content view's first child to be a layout and searches only its direct
        // children for the first ImageButton.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no close button");
    }

    /** The last request of a method that names the given text. */
    private JSONObject request(String method, String text) {
        JSONObject found = null;
        for (JSONObject call : server.getRequests()) {
            // A later match overwrites an earlier one, so the last request wins. The text is
            // searched in the whole call's JSON, and null is returned when nothing matches.
            if (method.equals(call.optString("method")) && call.toString().contains(text)) {
                found = call.optJSONObject("request");
            }
        }
        return found;
    }

    /** The params of the events of that name the ad engine received. */
    static List<JSONObject> events(AdEngineServer server, String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : server.getEvents()) {
            if (name.equals(event.optString("name"))) {
                // Uses optJSONObject, so an event without params adds a null to the list.
                found.add(event.optJSONObject("params"));
            }
        }
        return found;
    }

    /**
     * Draws the activity's screen to target/screens/{name}.png; the page's picture is drawn where
     * the renderer would put it, as format.html places it in the page's parent (top for a banner,
     * centred otherwise).
     */
    static File screenshot(Activity activity, WebView page, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480 by 800, so screenshots do not
        // depend on Robolectric's window size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Captures the picture's URL and the vertical position word that follows "center" in the
        // page's CSS.
        Matcher image = Pattern.compile("url\\(\"([^\"]+)\"\\) no-repeat center (\\w+)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(image.find());
        Bitmap picture;
        try (InputStream in = new URL(image.group(1)).openStream()) {
            picture = BitmapFactory.decodeStream(in);
        }
        // the page fills its parent; the renderer's web view is measured by the device, not here
        View host = (View) page.getParent();
        int[] at = new int[2];
        host.getLocationInWindow(at);
        // The picture is drawn as a square with side min(width, height), centred horizontally, and
        // centred vertically only when the word is "center", otherwise at the top. For a host 480
        // wide and 75 high at (0, 725), the side is 75, left is (480 - 75) / 2 = 202 and top is
        // 725. For a host 480 by 800 at (0, 0), the side is 480, left is 0 and top is (800 - 480)
        // / 2 = 160.
        int size = Math.min(host.getWidth(), host.getHeight());
        int left = at[0] + (host.getWidth() - size) / 2;
        int top = at[1] + ("center".equals(image.group(2)) ? (host.getHeight() - size) / 2 : 0);
        canvas.drawBitmap(picture, null, new Rect(left, top, left + size, top + size), null);
        // A path relative to the working directory; mkdirs creates target/screens on first use.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    @Test
    public void initStartsTheAdSession() throws Exception {
        init();
        // Init also reports the mediator set-up as finished for the "mopub" zone.
        waitForCall("mediatorSdkInitializationFinished mopub Initialization has been finished!");
        // Both an anonymous session and an ad selection must reach the server before the SDK
        // counts as started.
        waitFor(() -> server.getCallCount("anonymousSession") > 0 && server.getCallCount("selectAds") > 0);
        assertTrue(MeldelixAdsManager.wasStarted());
    }

    @Test
    public void bannerShowsAtTheBottomIsClickedAndRotates() throws Exception {
        init();
        zade.LoadBanner("banner_main");
        // Show is called straight after Load, before any creative exists.
        zade.ShowBanner("banner_main");
        BannerView banner = zade.bannerAdsBySlotName.get("banner_main");
        WebView page = loadedPage(banner);
        waitForCall("onDisplayedBannerAd banner_main");
        assertTrue(ShadowZadeManager.calls.contains("onLoadedBannerAd banner_main"));
        assertEquals(View.VISIBLE, zade.zadeAdContainer.getVisibility());
        // The banner container is visible and anchored to the bottom of the screen.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) zade.zadeAdContainer.getLayoutParams()).gravity);
        assertEquals(banner, page.getParent());
        System.out.println("Banner screen: " + screenshot(main, page, "banner").getAbsolutePath());
        // the creative was counted once, as the interstitial counts it
        waitFor(() -> !events(server, "loadedAd").isEmpty());
        // The loadedAd event reports a single line item tried for this creative.
        assertEquals(1, events(server, "loadedAd").get(0).optInt("lineItemsAttempted"));

        // The tap must report a click and open a view intent whose URL contains the landing path.
        tap(page);
        assertTrue(ShadowZadeManager.calls.contains("onClickedBannerAd banner_main"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/adengine/landing/"));

        // after the default rotation interval (30 s) the next ad is asked for and shown
        int selects = server.getCallCount("selectAds");
        later(30);
        WebView next = loadedPage(banner, page);
        assertEquals(selects + 1, server.getCallCount("selectAds"));
        // The new page must end up inside the same BannerView, and displayed is then recorded a
        // second time.
        waitFor(() -> next.getParent() == banner);
        assertEquals(2, ShadowZadeManager.calls.stream().filter("onDisplayedBannerAd banner_main"::equals).count());

        // Destroying the banner removes its view from the container and makes the slot
        // unavailable.
        zade.DestroyBanner("banner_main");
        assertFalse(zade.IsBannerAvailable("banner_main"));
        assertEquals(0, zade.zadeAdContainer.getChildCount());
    }

    @Test
    public void slotsWithoutAnAdFailAndLeaveTheirZones() throws Exception {
        init();
        zade.LoadBanner("banner_unfilled");
        zade.LoadInterstitial("interstitial_unfilled", true);
        // Both unfilled slots report their failure natives and leave nothing behind in the
        // container or the interstitial map.
        waitForCall("onFailedBannerAd banner_unfilled");
        waitForCall("onFailedToLoadInterstitialAd interstitial_unfilled");
        assertFalse(zade.IsBannerAvailable("banner_unfilled"));
        assertEquals(0, zade.zadeAdContainer.getChildCount());
        assertNull(zade.interstitialAdsBySlotName.get("interstitial_unfilled"));
        // Showing a slot that failed to load must not start the full-screen activity.
        zade.ShowInterstitial("interstitial_unfilled", false);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bannerWithAFailedCreativeTriesAgainAtTheDefaultInterval() throws Exception {
        init();
        zade.LoadBanner("banner_retry");
        BannerView banner = zade.bannerAdsBySlotName.get("banner_retry");
        WebView failed = failedPage(banner, null);
        int selects = server.getCallCount("selectAds");
        // After 29 s there has been no new selectAds; the retry falls exactly on the 30th second.
        later(29);
        assertEquals(selects, server.getCallCount("selectAds"));
        later(1);
        loadedPage(banner, failed);
        waitForCall("onDisplayedBannerAd banner_retry");
        // A failed creative that recovers on retry is never reported to the game as a failed
        // banner.
        assertFalse(ShadowZadeManager.calls.contains("onFailedBannerAd banner_retry"));
    }

    @Test
    public void interstitialShowsInItsActivityAndCloses() throws Exception {
        init();
        zade.LoadInterstitial("interstitial_main", true);
        WebView page = loadedPage(interstitial(zade, "interstitial_main"));
        waitForCall("onLoadedInterstitialAd interstitial_main");
        assertTrue(zade.IsInterstitialAvailable("interstitial_main"));

        zade.ShowInterstitial("interstitial_main", true);
        ActivityController<InterstitialActivity> container = container(main);
        waitForCall("onDisplayedInterstitialAd interstitial_main");
        // The page's parent belongs to the container activity, so the creative has moved out of
        // the launcher.
        assertEquals(container.get(), ((View) page.getParent()).getContext());
        ImageButton close = closeButton(container.get());
        // The close button stays hidden for the first 3 s of the show.
        assertEquals(View.GONE, close.getVisibility());
        later(3);
        assertEquals(View.VISIBLE, close.getVisibility());
        System.out.println("Interstitial screen: " + screenshot(container.get(), page, "interstitial").getAbsolutePath());

        close.performClick();
        assertTrue(container.get().isFinishing());
        // Robolectric does not finish activities on its own, so the lifecycle is driven by hand
        // before the dismissal native can arrive.
        container.pause().stop().destroy();
        waitForCall("onDismissedInterstitialAd interstitial_main false");
        assertFalse(zade.IsInterstitialAvailable("interstitial_main"));
        // After dismissal the slot is gone from the map and is no longer available.
        assertNull(zade.interstitialAdsBySlotName.get("interstitial_main"));
    }

    @Test
    public void interstitialRetriesAFailedCreativeThenGivesUpAtTheLoadTimeout() throws Exception {
        init();
        zade.LoadInterstitial("interstitial_retry", true);
        Object ad = interstitial(zade, "interstitial_retry");
        View failed = failedPage(ad, null);
        // After 4 s the failed view is still in place, so no retry has happened yet.
        later(4);
        assertEquals(failed, AdsTestSupport.creativeView(ad));
        // the first retry waits the retry duration, 5 s; the next 10 s
        later(1);
        failedPage(ad, failed);
        assertFalse(ShadowZadeManager.calls.contains("onFailedToLoadInterstitialAd interstitial_retry"));
        // the load timeout, 30 s after the answer, ends the attempt
        later(25);
        waitForCall("onFailedToLoadInterstitialAd interstitial_retry");
        assertFalse(zade.IsInterstitialAvailable("interstitial_retry"));
        // A further 60 s pass before the server's failedLoadAd events are read; get(0) throws if
        // none arrived.
        later(60);
        assertEquals("timeout", events(server, "failedLoadAd").get(0).optString("cause"));
    }

    @Test
    public void interstitialShownBeforeItLoadedFailsAtTheDisplayTimeout() throws Exception {
        init();
        // Loaded with false and shown at once, before its page finishes, so the show has to wait
        // for the load.
        zade.LoadInterstitial("interstitial_slow", false);
        interstitial(zade, "interstitial_slow");
        zade.ShowInterstitial("interstitial_slow", false);
        creative(interstitial(zade, "interstitial_slow"));
        // No display failure after 9 s; it comes at the tenth second, together with a load
        // failure.
        later(9);
        assertFalse(ShadowZadeManager.calls.contains("onFailedToDisplayInterstitialAd interstitial_slow"));
        later(1);
        waitForCall("onFailedToDisplayInterstitialAd interstitial_slow");
        assertTrue(ShadowZadeManager.calls.contains("onFailedToLoadInterstitialAd interstitial_slow"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void interstitialFrequencyZeroSkipsTheShow() throws Exception {
        server.stop();
        // Restarts the ad engine with a configuration whose version is 2 and whose default
        // interstitial frequency is 0.
        startServer(new AdEngineServer("{\"version\":2,\"defaultInterstitialAdFrequency\":0}", 3600));
        init();
        // Waits until the SDK has applied the version 2 configuration, so the frequency is in
        // force before loading.
        waitFor(() -> AdsTestSupport.configVersion() == 2);
        zade.LoadInterstitial("interstitial_rare", true);
        waitForCall("onLoadedInterstitialAd interstitial_rare");
        zade.ShowInterstitial("interstitial_rare", false);
        // A loaded interstitial with frequency 0 is skipped instead of shown, and no activity
        // starts.
        waitForCall("onSkippedInterstitialAd interstitial_rare");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void prestitialIsShownOncePerInterval() throws Exception {
        init();
        zade.LoadPrestitial("prestitial_main");
        loadedPage(zade.prestitialAdBySlotName.get("prestitial_main"));
        waitForCall("onLoadedPrestitialAd prestitial_main");
        assertTrue(zade.IsPrestitialAvailable("prestitial_main"));
        zade.ShowPrestitial("prestitial_main", true);
        ActivityController<InterstitialActivity> container = container(main);
        waitForCall("onDisplayedPrestitialAd prestitial_main");
        later(3);
        // Dismissed with the back key after the 3 s close delay, instead of with the close button.
        container.get().onBackPressed();
        container.pause().stop().destroy();
        waitForCall("onDismissedPrestitialAd prestitial_main false");

        // within the load interval (300 s) the next load is skipped
        int selects = server.getCallCount("selectAds");
        // A second load within the interval is answered with a skip native and sends no selectAds.
        zade.LoadPrestitial("prestitial_main");
        waitForCall("onSkippedPrestitialAdLoad prestitial_main");
        assertFalse(zade.IsPrestitialAvailable("prestitial_main"));
        assertEquals(selects, server.getCallCount("selectAds"));
    }

    @Test
    public void prestitialShownWhileLoadingIsNotDisplayed() throws Exception {
        init();
        zade.LoadPrestitial("prestitial_early");
        creative(zade.prestitialAdBySlotName.get("prestitial_early"));
        // The show comes after the creative view exists but before its page finishes, so display
        // fails and no activity starts.
        zade.ShowPrestitial("prestitial_early", false);
        waitForCall("onFailedToDisplayPrestitialAd prestitial_early");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rewardedVideoEarnsItsCredit() throws Exception {
        init();
        zade.LoadRewardedAd("rewarded_video", true);
        Object ad = zade.rewardedAdsBySlotName.get("rewarded_video");
        // The video is the first child of the creative's container.
        VideoView video = (VideoView) ((ViewGroup) creative(ad)).getChildAt(0);
        // The test marks the video as prepared itself, which is what makes the slot report loaded.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        waitForCall("onLoadedRewardedAd rewarded_video");

        zade.ShowRewardedAd("rewarded_video", true);
        // This native is recorded inside ShowRewardedAd itself, so it is checked without waiting.
        assertTrue(ShadowZadeManager.calls.contains("CacheRequestedRewadedAdData rewarded_video"));
        ActivityController<InterstitialActivity> container = container(main);
        waitForCall("onDisplayedRewardedAd rewarded_video");
        // The video's completion starts crediting: the game gets the delayed credit, then
        // processCredit with the claim the SDK sent in completeActivity, then the end native.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        waitForCall("delayedCredit coins 10 rewarded_video");
        String claim = request("completeActivity", "rewardClaim").getJSONObject("params").getString("rewardClaim");
        assertTrue(ShadowZadeManager.calls.contains("processCredit 1 rewarded_video " + claim));
        assertTrue(ShadowZadeManager.calls.contains("RewardedAdCreditProcessEnd"));
        // The credit must leave the SDK's pending storage once it has been processed.
        waitFor(() -> PendingCreditStorage.getSharedStorage(main).getPendingCredits().isEmpty());

        // the video's end allows closing
        closeButton(container.get()).performClick();
        container.pause().stop().destroy();
        waitForCall("onDismissedRewardedAd rewarded_video true");
        assertFalse(zade.IsRewardedAdAvailable("rewarded_video"));
    }

    @Test
    public void creditOfAnEndedSessionIsRefusedByAnotherAdEngine() throws Exception {
        init();
        zade.LoadRewardedAd("rewarded_video", true);
        Object ad = zade.rewardedAdsBySlotName.get("rewarded_video");
        VideoView video = (VideoView) ((ViewGroup) creative(ad)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        zade.ShowRewardedAd("rewarded_video", false);
        container(main);
        waitForCall("onDisplayedRewardedAd rewarded_video");
        // the ad engine goes away with the video's end: the credit stays stored, then the game ends
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Stopping the server and the SDK right after completion leaves the credit in storage.
        server.stop();
        AdsTestSupport.stopAds();

        // the next start hands the stored credit to the game; this ad engine never issued its claim
        startServer(new AdEngineServer());
        ShadowZadeManager.validationEnabled = true;
        ShadowZadeManager.calls.clear();
        // A fresh manager and server with validation on simulate the next start of the game.
        zade = new ZadeManager();
        init();
        // Sixty seconds give the stored credit time to be handed over and refused.
        later(60);
        // The game gets a failure code for the zone, and no delayedCredit is recorded.
        waitForCall("processCreditFailed 40962 rewarded_video");
        assertTrue(ShadowZadeManager.calls.contains("RewardedAdCreditProcessEnd"));
        assertFalse(ShadowZadeManager.calls.stream().anyMatch(call -> call.startsWith("delayedCredit")));
    }

    @Test
    public void identityAndTargetingGoWithSelectAds() throws Exception {
        init();
        // Each identity value the game sets must appear under its own key in the context of the
        // next selectAds.
        zade.SetUserAuthInfo("1", "42", "auth-token");
        zade.SetPlayerId("player-7");
        zade.SetFacebookInfo("fb-9", "fb-token");
        MeldelixAdsManager.addGlobalTargetingParameter("game.level", new AdTargetingValue("12"));
        zade.LoadBanner("banner_targeted");
        waitFor(() -> request("selectAds", "banner_targeted") != null);
        JSONObject context = request("selectAds", "banner_targeted").getJSONObject("context");
        assertEquals("1:42:auth-token", context.getString("user.authInfo"));
        assertEquals("player-7", context.getString("alternateUserId.playerId"));
        assertEquals("fb-9", context.getString("alternateUserId.facebookId"));
        assertEquals("fb-token", context.getString("alternateUserToken.facebookToken"));
        // Global targeting parameters go into the same context as the identity values.
        assertEquals("12", context.getString("game.level"));
    }

    @Test
    public void prebidSetUpAndSdkTrackingReachTheGame() throws Exception {
        // the shipped settings: prebid on, the game's own tracking off
        init();
        // Init reports the prebid library set-up to the game through logCount, with nulls for the
        // fields it leaves empty.
        assertTrue(ShadowZadeManager.calls.contains("logCount ads_prebid initialize_library started null amazon:YOUR_AMAZON_APP_KEY null 0 null null"));
        assertTrue(MeldelixAdsManager.isAmazonPrebidEnabled);
        // With the shipped settings, the "banner_mopub-unit" prebid slot is set up with width 320.
        assertEquals(320, MeldelixAdsManager.getAmazonPrebidConfigData().get("banner_mopub-unit").getWidth());

        // the SDK's own counts go to the game: value as a number, milestone last
        zade.LoadBanner("banner_counted");
        // The SDK's tracing counts arrive as logCount lines with value 1 and the milestone last,
        // which is why the prefix ends in a space.
        waitFor(() -> ShadowZadeManager.calls.stream().anyMatch(call -> call.startsWith("logCount ZADE_tracing banner_selectAdsDidComplete banner_counted null null null 1 null ")));
    }

    @Test
    public void prebidWithoutItsDataIsNotSetUp() throws Exception {
        // The preferences are committed synchronously before Init reads them: prebid on with an
        // empty JSON object, and the game's own tracking on.
        main.getSharedPreferences(ZadeAdEosConfig.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(ZadeAdEosConfig.AMAZON_HEADER_PREBID_ENABLED, true)
                .putString(ZadeAdEosConfig.AMAZON_PREBID_JSON_DATA, "{}")
                .putBoolean(ZadeAdEosConfig.ZADE_TRACKING_ENABLED, true).commit();
        init();
        // Prebid set-up fails because the config data is missing, and prebid stays off.
        assertTrue(ShadowZadeManager.calls.contains("logCount ads_prebid initialize_library failed game: config-data missing amazon:YOUR_AMAZON_APP_KEY null 0 null null"));
        assertFalse(MeldelixAdsManager.isAmazonPrebidEnabled);
        // with the game's own tracking on, the SDK's counts are not relayed
        zade.LoadBanner("banner_uncounted");
        waitFor(() -> request("selectAds", "banner_uncounted") != null);
        // Idling the main looper lets any posted logCount run before the test checks that none was
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowZadeManager.calls.stream().anyMatch(call -> call.startsWith("logCount ZADE_tracing")));
    }

    @Test
    public void memoryThresholdFailuresReachTheGameWithZoneFirst() {
        // The delegates are called directly with the message first and the zone second; the
        // natives must record the zone first.
        new ZadeBannerAdDelegate(zade).onFailedMemoryThreshold("SHOW", "z1");
        new ZadeInterstitialAdDelegate(zade).onFailedMemoryThreshold("PRECACHE", "z2");
        new ZadePrestitialAdDelegate(zade).onFailedMemoryThreshold("PRECACHE", "z3");
        new ZadeRewardedAdDelegate(zade).onFailedMemoryThreshold("SHOW", "z4");
        assertEquals(java.util.Arrays.asList("onFailedMemoryThresholdForBannerAd z1 SHOW",
                "onFailedMemoryThresholdForInterstitialAd z2 PRECACHE", "onFailedMemoryThresholdForPrestitialAd z3 PRECACHE",
                "onFailedMemoryThresholdForRewardedAd z4 SHOW"), ShadowZadeManager.calls);
    }
}
