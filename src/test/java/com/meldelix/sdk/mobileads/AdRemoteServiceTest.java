/*
 * Exercises the SDK's remote service against a local ad engine: select-ads answers per slot,
 * activity completion for rewards, an answer that arrives after destroy, and session recovery
 * after an auth error or an expiry. setUp starts only the server, so a test can replace it before
 * building SdkServices itself.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRemoteServiceTest {
    private AdEngineServer server;
    private String url;
    private SdkServices sdk;

    @Before
    public void setUp() throws Exception {
        server = new AdEngineServer();
        url = server.start();
    }

    @After
    public void tearDown() {
        // Null when a test never started the SDK or already destroyed it and cleared the field.
        if (sdk != null) {
            sdk.destroy();
        }
        server.stop();
    }

    @Test
    public void selectAdsAnswersEachSlotWithTheSessionAndTheGlobalTargeting() {
        sdk = new SdkServices(url).start();
        sdk.remoteService.addGlobalContextParameter("alternateUserId.playerId", new AdTargetingValue("p42"));

        SdkServices.Answer answer = sdk.selectAds("req-1", "main_banner", "level_reward");

        assertEquals("req-1", answer.requestId);
        // Results are indexed by slot name, so the assertions do not depend on the order the slots
        // come back in.
        Map<String, AdSlotResult> slots = new HashMap<>();
        for (AdSlotResult result : answer.results) {
            slots.put(result.adSlotName, result);
        }
        LineItem banner = slots.get("main_banner").ads.get(0);
        assertEquals(LineItem.AdSlotType.Banner, banner.getAdSlotType());
        assertEquals(LineItem.AdCreativeType.Image, banner.getAdCreativeType());
        assertEquals("req-1", banner.getRequestId());
        // The creative payload is an address under the same server, so creative loads also hit the
        // local ad engine.
        assertTrue(banner.getAdContents().get(0).getPayload().startsWith(url + "creative/"));
        LineItem rewarded = slots.get("level_reward").ads.get(0);
        assertEquals(LineItem.AdSlotType.Rewarded, rewarded.getAdSlotType());
        assertTrue(rewarded.getIncentivizedReward().hasWorth());
        assertTrue(rewarded.getIncentivizedCredit().hasRequiredFields());
        // the session's ids, and the player id the ad engine stored from the targeting
        assertEquals(24, answer.snid);
        assertEquals(sdk.remoteService.mAuthWorkerThreadHandler.getUserSession().getZid(), answer.zid);
        assertEquals("18:p42", answer.playerId);
    }

    @Test
    public void completeActivityGrantsTheClaimedRewardOnceAndRefusesOtherClaims() {
        sdk = new SdkServices(url).start();
        IncentivizedCredit credit = sdk.selectAds("req-1", "level_reward").results.get(0).ads.get(0).getIncentivizedCredit();

        // The reward type and value are the server's constants, so a match shows the server
        // granted this claim.
        SdkServices.Completion granted = sdk.complete(credit);
        assertEquals(AdEngineServer.REWARD_TYPE, granted.reward.getType());
        assertEquals(AdEngineServer.REWARD_VALUE, granted.reward.getValue());
        // The validation-in-progress flag is cleared once the completion has been answered.
        assertFalse(credit.isExpValidationReqInProgress());

        // codes 40961 to 40964 are final: the listener hears at once
        assertEquals("40964", sdk.complete(SdkServices.copyOf(credit)).errorCode);
        assertEquals("40962", sdk.complete(new IncentivizedCredit("level_reward", "forged:coins:1000", "sig", null, null)).errorCode);
    }

    @Test
    public void anAnswerThatArrivesAfterDestroyIsDropped() {
        sdk = new SdkServices(url).start();
        SdkServices.Answer answer = new SdkServices.Answer();
        // Issued directly with the answer object as listener, and not waited on, so destroyNow
        // runs while the call is still in flight.
        sdk.remoteService.selectAds(Collections.singletonList("main_banner"), "req-1", null, 3, answer);
        sdk.destroyNow();
        // Cleared so tearDown does not destroy a second time.
        sdk = null;

        // Lets the in-flight call finish; its results must not reach the listener.
        AdsTestSupport.settle();
        assertNull(answer.results);
    }

    @Test
    public void anAuthErrorIsRetriedOnceWithANewSession() throws Exception {
        sdk = new SdkServices(url).start();
        // Opens a session with the first server.
        sdk.selectAds("req-1", "main_banner");
        // an ad engine that does not know the session in use
        AdEngineServer restarted = new AdEngineServer();
        // The second server never issued that session, so its first selectAds fails with an auth
        // error; the client opens one anonymous session and retries once, giving counts of 2 and
        // 1.
        sdk.remoteService.setAdEngineUrlOverride(restarted.start());
        try {
            SdkServices.Answer answer = sdk.selectAds("req-2", "main_banner");

            assertEquals(1, answer.results.size());
            assertEquals(2, restarted.getCallCount("selectAds"));
            assertEquals(1, restarted.getCallCount("anonymousSession"));
        } finally {
            restarted.stop();
        }
    }

    @Test
    public void anExpiredSessionIsReplacedBeforeTheNextCall() throws Exception {
        server.stop();
        // Rebuilt with a second argument of 1; after the 1100 ms wall-clock sleep below the
        // session is gone, so the next call has to open a new one.
        server = new AdEngineServer("{\"version\":1}", 1);
        sdk = new SdkServices(server.start()).start();
        sdk.selectAds("req-1", "main_banner");
        int sessions = server.getCallCount("anonymousSession");
        // A real sleep; the looper clock is not moved here.
        Thread.sleep(1100);

        assertNull(sdk.remoteService.mAuthWorkerThreadHandler.getUserSession());
        SdkServices.Answer answer = sdk.selectAds("req-2", "main_banner");

        assertEquals(1, answer.results.get(0).ads.size());
        // Exactly one more anonymous session than before the sleep: the expired one is replaced,
        // not reused.
        assertEquals(sessions + 1, server.getCallCount("anonymousSession"));
    }
}
