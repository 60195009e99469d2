/*
 * Builds the ad SDK's services for a test against a given ad-engine URL, wires them to one
 * another, and serves as their AdsDelegate, so the credits they process collect in
 * processedCredits. The constructor clears two static stores and then creates remoteService,
 * reportService and creditQueue in dependency order. start() must run before selectAds or
 * complete, and destroy() or destroyNow() tears the services down and quits the shared
 * HandlerThread. Answer and Completion are listeners with volatile fields, which lets the helpers
 * poll with AdsTestSupport.waitFor until a reply arrives from a background thread.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's services, created and wired as MeldelixAdsManager.createDefaultAdFactory does and
 * started and destroyed as DefaultAdFactory does. The process-wide stores start afresh, as in a
 * new process.
 */
final class SdkServices implements AdsDelegate {
    /**
     * APP_ID selects the shared anonymous authorization, and CLIENT_ID goes to the remote service.
     * Both are fixed so every test builds the same client.
     */
    static final String APP_ID = "app-1";
    static final int CLIENT_ID = 7;

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * One thread serves both the configuration and the report service. It is started in start()
     * and quit in destroyNow().
     */
    final HandlerThread thread = new HandlerThread("AdsPeriodicTasks");
    final AdConfiguration configuration = new DefaultAdConfiguration(thread);
    final AdLocalStorage localStorage = new DefaultAdLocalStorage(configuration);
    final DefaultCacheableAdRemoteService remoteService;
    final AdReportService reportService;
    final IncentivizedCreditQueue creditQueue;
    final List<IncentivizedCredit> processedCredits = new ArrayList<>();

    SdkServices(String adEngineUrl) {
        // Both static storage fields are cleared before any service is built, so nothing stored by
        // an earlier test in this JVM carries into this one.
        AdsTestSupport.resetStatic(PendingCreditStorage.class, "sStorage");
        AdsTestSupport.resetStatic(AdEngineClientStorage.class, "sStorage");
        // The remote and report services need each other. The report service takes remoteService
        // here, and the link back is made by setReportService below.
        remoteService = new DefaultCacheableAdRemoteService(ZapAnonymousAuthorization.getSharedInstance(APP_ID), configuration, CLIENT_ID, adEngineUrl);
        reportService = new DefaultAdReportService(remoteService, localStorage, configuration, thread);
        creditQueue = new DefaultIncentivizedCreditQueue(reportService, configuration);
        remoteService.setReportService(reportService);
        configuration.setRemoteService(remoteService);
        configuration.setReportService(reportService);
    }

    /** Starts, and waits until the ad engine's settings are in use. */
    SdkServices start() {
        // The same empty options object is passed to all five start calls.
        ClientConfigOptions options = new ClientConfigOptions();
        thread.start();
        configuration.start(context, this, options);
        localStorage.start(context, this, options);
        creditQueue.start(context, this, options);
        remoteService.start(context, this, options);
        reportService.start(context, this, options);
        // The configuration starts fetching settings from the ad engine here. The wait below
        // treats a config version above 0 as proof that fetched settings are in use; the tests'
        // settings carry version 2.
        configuration.beginUpdatingConfig();
        reportService.reportInitialized();
        AdsTestSupport.waitFor("settings", () -> configuration.getConfigVersion() > 0);
        return this;
    }

    /**
     * Destroys as DefaultAdFactory does, once every call in flight has been answered and
     * delivered.
     */
    void destroy() {
        // Settling first means no reply lands on a service that has already been destroyed.
        AdsTestSupport.settle();
        destroyNow();
    }

    /** Destroys as DefaultAdFactory does, with calls still in flight. */
    void destroyNow() {
        // The services are destroyed in DefaultAdFactory's order, and the thread is quit only
        // after all of them.
        configuration.destroy();
        localStorage.destroy();
        remoteService.destroy();
        reportService.destroy();
        creditQueue.destroy();
        thread.quit();
    }

    /** Selects ads and waits for the answer. */
    Answer selectAds(String requestId, String... slots) {
        Answer answer = new Answer();
        // Returns at once; the reply reaches answer later, on another thread.
        remoteService.selectAds(java.util.Arrays.asList(slots), requestId, null, 3, answer);
        // Polls the volatile results field until onSelectAdsComplete has stored it.
        AdsTestSupport.waitFor("select-ads answer", () -> answer.results != null);
        return answer;
    }

    /** Completes the credit as the game does (MeldelixAdsManager.completeActivity) and waits. */
    Completion complete(IncentivizedCredit credit) {
        Completion completion = completeLater(credit);
        AdsTestSupport.waitFor("complete-activity answer", () -> completion.done);
        return completion;
    }

    /**
     * Returns without waiting, for tests that need the call still in flight, for example before
     * destroyNow.
     */
    Completion completeLater(IncentivizedCredit credit) {
        Completion completion = new Completion();
        remoteService.completeActivity(context, credit, completion);
        return completion;
    }

    /** The credit as MeldelixAdsManager.onProcessedCredit rebuilds it from its fields. */
    static IncentivizedCredit copyOf(IncentivizedCredit credit) {
        // Only these five fields are carried into the new credit; any other state of the original
        // is not copied.
        return new IncentivizedCredit(credit.getAdSlotName(), credit.getRewardClaim(), credit.getRewardClaimSignature(),
                credit.getProviderPayload(), credit.getProviderPayloadSignature());
    }

    @Override
    public void processCredit(IncentivizedCredit credit) {
        // Records each credit in the order the services hand them over.
        processedCredits.add(credit);
    }

    /**
     * The session and mediator callbacks are ignored because no test checks them.
     */
    @Override
    public void sessionStartSuccessful(String mediatorId, String mediatorName) {
    }

    @Override
    public void sessionStartFailure(String message, String error) {
    }

    @Override
    public void mediatorSdkInitializationFinished(String mediatorName, String error) {
    }

    /**
     * Each callback sets its own field before the volatile done flag. A poller that sees done as
     * true therefore also sees reward or errorCode.
     */
    static final class Completion implements CompleteActivityListener {
        volatile boolean done;
        IncentivizedReward reward;
        String errorCode;

        @Override
        public void onCompleteActivitySuccess(IncentivizedReward reward) {
            this.reward = reward;
            done = true;
        }

        @Override
        public void onCompleteActivityFailure(String errorCode, String errorMessage) {
            this.errorCode = errorCode;
            done = true;
        }
    }

    /** A select-ads listener that keeps what it hears. */
    static final class Answer implements SelectAdsListener {
        /**
         * results is volatile and written after requestId, so once waitFor sees it non-null,
         * requestId is visible as well.
         */
        volatile List<AdSlotResult> results;
        String requestId;
        String playerId;
        int snid;
        String zid;

        @Override
        public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
            this.requestId = requestId;
            this.results = results;
        }

        @Override
        public void setPlayerId(String playerId) {
            this.playerId = playerId;
        }

        @Override
        public void setSnid(int snid) {
            this.snid = snid;
        }

        @Override
        public void setZid(String zid) {
            this.zid = zid;
        }
    }
}
