/*
 * Drives the queue that holds rewarded-ad credits until the game reports them processed. Credits
 * sit in shared pending storage, reach the game through sdk.processedCredits, are notified again
 * on later passes, and leave storage once processed or at a retry limit. creditLeftByAnEarlierRun
 * leaves a stored, once-notified credit behind and destroys its SDK, so the next SdkServices reads
 * it back as a new process would. Queue passes are driven by moving the main looper clock in 60 s
 * steps.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.meldelix.adengine.AdEngineServer;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncentivizedCreditQueueTest {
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
        // Every test sets sdk, either directly or through creditLeftByAnEarlierRun.
        sdk.destroy();
        server.stop();
    }

    /**
     * The shared storage, read through the current SDK's context; it outlives a destroy.
     */
    private PendingCreditStorage storage() {
        return PendingCreditStorage.getSharedStorage(sdk.context);
    }

    /** A rewarded ad's credit, added as the controller does and notified once; then the app ends. */
    private IncentivizedCredit creditLeftByAnEarlierRun() {
        sdk = new SdkServices(url).start();
        IncentivizedCredit credit = sdk.selectAds("req-1", "level_reward").results.get(0).ads.get(0).getIncentivizedCredit();
        sdk.creditQueue.addCredit(credit);
        AdsTestSupport.waitFor("notification", () -> sdk.processedCredits.size() == 1);
        // Destroyed without clearing storage, so the credit is still pending for the next
        // SdkServices.
        sdk.destroy();
        return credit;
    }

    /**
     * The argument is the total size of processedCredits to reach, not the number of new
     * notifications; the pass gets up to 20 steps of 60 s.
     */
    private void nextQueuePass(int expectedNotifications) {
        AdsTestSupport.advanceUntil("queue pass", Duration.ofSeconds(60), () -> sdk.processedCredits.size() == expectedNotifications);
    }

    @Test
    public void anAddedCreditGoesToTheGameAndIsDroppedOnceProcessed() {
        sdk = new SdkServices(url).start();
        IncentivizedCredit credit = sdk.selectAds("req-1", "level_reward").results.get(0).ads.get(0).getIncentivizedCredit();

        sdk.creditQueue.addCredit(credit);
        AdsTestSupport.waitFor("processCredit", () -> sdk.processedCredits.size() == 1);

        IncentivizedCredit notified = sdk.processedCredits.get(0);
        assertEquals(credit.getRewardClaim(), notified.getRewardClaim());
        assertEquals(1, notified.getNotificationCount());
        // Being notified does not remove the credit: it stays pending until reported processed.
        assertEquals(1, storage().getPendingCredits().size());
        // the game completes it with the ad engine, then reports it processed with a new object,
        // as ZadeManager and MeldelixAdsManager.onProcessedCredit do
        assertTrue(sdk.complete(notified).reward.hasWorth());
        sdk.creditQueue.onCreditProcessed(SdkServices.copyOf(notified));
        AdsTestSupport.waitFor("removal", () -> storage().getPendingCredits().isEmpty());
    }

    @Test
    public void anAddedCreditWaitsOutAPauseAndIsNotifiedAgainUntilCompleted() {
        sdk = new SdkServices(url).start();
        IncentivizedCredit credit = sdk.selectAds("req-1", "level_reward").results.get(0).ads.get(0).getIncentivizedCredit();
        sdk.creditQueue.pause();
        sdk.creditQueue.addCredit(credit);
        // While paused, running all queued work still delivers nothing to the game.
        AdsTestSupport.settle();
        assertTrue(sdk.processedCredits.isEmpty());

        sdk.creditQueue.resume();
        AdsTestSupport.waitFor("notification", () -> sdk.processedCredits.size() == 1);
        // the game does not complete it, so the next pass notifies it again
        nextQueuePass(2);
    }

    @Test
    public void aCreditReadBackAfterARestartIsNotifiedAgainAndItsValidationRetried() throws Exception {
        IncentivizedCredit credit = creditLeftByAnEarlierRun();
        AdEngineProxy proxy = new AdEngineProxy(url);
        sdk = new SdkServices(proxy.start()).start();
        try {
            nextQueuePass(1);
            IncentivizedCredit readBack = sdk.processedCredits.get(0);
            assertEquals(credit.getRewardClaim(), readBack.getRewardClaim());
            // The notification count carries over the restart: 1 from the earlier run plus this
            // pass.
            assertEquals(2, readBack.getNotificationCount());

            // a transient error, retried after 2^1 s
            proxy.answerNext("completeActivity", 200, "{\"errors\":[{\"type\":\"W2E\",\"code\":503,\"description\":\"busy\"}]}");
            SdkServices.Completion completion = sdk.completeLater(readBack);
            // One-second steps until the completion is done: two completeActivity calls, the
            // forced answer and its retry.
            AdsTestSupport.advanceUntil("retry", Duration.ofSeconds(1), () -> completion.done);
            assertEquals(AdEngineServer.REWARD_VALUE, completion.reward.getValue());
            assertEquals(2, proxy.count("completeActivity"));
        } finally {
            proxy.stop();
        }
    }

    @Test
    public void aCreditTheGameNeverCompletesIsDroppedAtTheRetryLimit() {
        creditLeftByAnEarlierRun();
        sdk = new SdkServices(url).start();

        // The read-back credit is notified on each pass (counts 2, then 3) and stays pending
        // because the game never completes it.
        nextQueuePass(1);
        nextQueuePass(2);
        assertEquals(3, sdk.processedCredits.get(1).getNotificationCount());
        assertFalse(storage().getPendingCredits().isEmpty());
        // Later passes drop it from storage without another notification, so processedCredits
        // stays at 2.
        AdsTestSupport.advanceUntil("drop", Duration.ofSeconds(60), () -> storage().getPendingCredits().isEmpty());
        assertEquals(2, sdk.processedCredits.size());
    }
}
