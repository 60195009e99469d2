/*
 * Tests the select-ads cache in DefaultCacheableAdRemoteService against an AdEngineServer that
 * each test starts with its own settings JSON. The tests read the service's internals:
 * mSelectAdsCache holds cached answers keyed by slot name, and
 * mSelectAdsCacheRequestsInitialAttemptTime holds prefetches still running, so an empty map means
 * prefetching is over. There are three paths: a cached answer served inside the call and then
 * refilled, an expired answer that goes to the engine, and a failing prefetch that is retried and
 * then dropped.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.sdk.mobileads.model.AdSlotResult;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectAdsCacheTest {
    /**
     * The answer for this slot is kept in the cache; the test expects no entry for
     * main_interstitial, which carries an image creative.
     */
    private static final String CACHED_SLOT = "mopub_interstitial";
    private AdEngineServer server;
    private SdkServices sdk;

    private void start(String settings) throws Exception {
        server = new AdEngineServer(settings, 3600);
        sdk = new SdkServices(server.start()).start();
    }

    @After
    public void tearDown() {
        // Waits for calls in flight before destroying, then stops the engine.
        sdk.destroy();
        server.stop();
    }

    private void awaitPrefetchDone() {
        // Prefetching counts as finished only when no prefetch attempt remains in the map.
        AdsTestSupport.waitFor("prefetch", () -> sdk.remoteService.mSelectAdsCacheRequestsInitialAttemptTime.isEmpty());
    }

    @Test
    public void aThirdPartyAnswerIsPrefetchedAndServesTheNextRequestOnce() throws Exception {
        start("{\"version\":2,\"selectAdsCacheEnabled\":true}");
        sdk.selectAds("req-1", CACHED_SLOT);
        awaitPrefetchDone();
        assertTrue(sdk.remoteService.mSelectAdsCache.containsKey(CACHED_SLOT));

        SdkServices.Answer cached = new SdkServices.Answer();
        // The call is made directly, with no wait, so a non-null result right after it can only
        // come from the cache.
        sdk.remoteService.selectAds(Collections.singletonList(CACHED_SLOT), "req-2", null, 3, cached);

        // answered within the call, for this request
        assertNotNull(cached.results);
        AdSlotResult result = cached.results.get(0);
        // The cached answer was fetched for req-1, yet both the slot result and its ad now carry
        // the new request id req-2.
        assertEquals("req-2", result.requestId);
        assertEquals("req-2", result.ads.get(0).getRequestId());
        // and refilled by a new prefetch
        awaitPrefetchDone();
        assertTrue(sdk.remoteService.mSelectAdsCache.containsKey(CACHED_SLOT));

        // an image creative is not kept
        sdk.selectAds("req-3", "main_interstitial");
        awaitPrefetchDone();
        assertFalse(sdk.remoteService.mSelectAdsCache.containsKey("main_interstitial"));
    }

    @Test
    public void anAnswerOlderThanItsTimeToLiveGoesToTheAdEngine() throws Exception {
        // A time-to-live of 0 makes every cached answer stale, and the 20 ms sleep makes sure time
        // has passed since it was stored.
        start("{\"version\":2,\"selectAdsCacheEnabled\":true,\"selectAdsCacheTTL\":0}");
        sdk.selectAds("req-1", CACHED_SLOT);
        awaitPrefetchDone();
        Thread.sleep(20);
        int calls = server.getCallCount("selectAds");

        SdkServices.Answer answer = new SdkServices.Answer();
        sdk.remoteService.selectAds(Collections.singletonList(CACHED_SLOT), "req-2", null, 3, answer);

        // A null result right after the call shows the answer was not served from the cache.
        assertNull(answer.results);
        AdsTestSupport.waitFor("answer", () -> answer.results != null);
        assertEquals("req-2", answer.results.get(0).requestId);
        assertTrue(server.getCallCount("selectAds") > calls);
    }

    @Test
    public void aFailingPrefetchIsRetriedWithBackoffThenGivenUp() throws Exception {
        // selectAdsRetryMax of 2 allows two retries after a failed prefetch.
        server = new AdEngineServer("{\"version\":2,\"selectAdsCacheEnabled\":true,\"selectAdsRetryMax\":2}", 3600);
        // The proxy sits in front of the engine so the test can count calls and queue failing
        // answers.
        AdEngineProxy proxy = new AdEngineProxy(server.start());
        sdk = new SdkServices(proxy.start()).start();
        awaitPrefetchDone();
        int calls = proxy.count("selectAds");
        // Four 503 answers are queued: one for the request, one for the first prefetch attempt,
        // and one for each of the two retries. Together they account for calls + 4.
        for (int i = 0; i < 4; i++) {
            proxy.answerNext("selectAds", 503, "");
        }

        // the request itself is not retried: the game hears of the failure
        SdkServices.Answer answer = sdk.selectAds("req-1", CACHED_SLOT);
        // A failed request gives the game an empty list, not null.
        assertTrue(answer.results.isEmpty());
        // the prefetch is, twice, after a delay
        AdsTestSupport.waitFor("prefetch", () -> proxy.count("selectAds") == calls + 2);
        assertEquals(calls + 2, proxy.count("selectAds"));
        // Time is advanced in 500 ms steps until both delayed retries have reached the engine.
        AdsTestSupport.advanceUntil("retries", Duration.ofMillis(500), () -> proxy.count("selectAds") == calls + 4);
        // The short extra wait lets the assertion below show that no fifth attempt follows.
        AdsTestSupport.later(10);
        assertEquals(calls + 4, proxy.count("selectAds"));
        awaitPrefetchDone();
        // Once retries are given up, the slot has no cached entry.
        assertFalse(sdk.remoteService.mSelectAdsCache.containsKey(CACHED_SLOT));
        proxy.stop();
    }
}
