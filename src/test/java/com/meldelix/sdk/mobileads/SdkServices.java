package com.meldelix.sdk.mobileads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's services, created and wired as MeldelixAdsManager.createDefaultAdFactory does and
 * started and destroyed as DefaultAdFactory does. The process-wide stores start afresh, as in a
 * new process.
 */
final class SdkServices implements AdsDelegate {
    static final String APP_ID = "app-1";
    static final int CLIENT_ID = 7;

    final Context context = RuntimeEnvironment.getApplication();
    final HandlerThread thread = new HandlerThread("AdsPeriodicTasks");
    final AdConfiguration configuration = new DefaultAdConfiguration(thread);
    final AdLocalStorage localStorage = new DefaultAdLocalStorage(configuration);
    final DefaultCacheableAdRemoteService remoteService;
    final AdReportService reportService;
    final IncentivizedCreditQueue creditQueue;
    final List<IncentivizedCredit> processedCredits = new ArrayList<>();

    SdkServices(String adEngineUrl) {
        resetStatic(PendingCreditStorage.class, "sStorage");
        resetStatic(AdEngineClientStorage.class, "sStorage");
        remoteService = new DefaultCacheableAdRemoteService(ZapAnonymousAuthorization.getSharedInstance(APP_ID), configuration, CLIENT_ID, adEngineUrl);
        reportService = new DefaultAdReportService(remoteService, localStorage, configuration, thread);
        creditQueue = new DefaultIncentivizedCreditQueue(reportService, configuration);
        remoteService.setReportService(reportService);
        configuration.setRemoteService(remoteService);
        configuration.setReportService(reportService);
    }

    /** Starts, and waits until the ad engine's settings are in use. */
    SdkServices start() {
        ClientConfigOptions options = new ClientConfigOptions();
        thread.start();
        configuration.start(context, this, options);
        localStorage.start(context, this, options);
        creditQueue.start(context, this, options);
        remoteService.start(context, this, options);
        reportService.start(context, this, options);
        configuration.beginUpdatingConfig();
        reportService.reportInitialized();
        await("settings", () -> configuration.getConfigVersion() > 0);
        return this;
    }

    /**
     * Advances the clock a step at a time until the condition holds, giving the work each step
     * set off half a second to finish before the next step.
     */
    static void advanceUntil(String what, Duration step, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
                for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(10)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    if (condition.call()) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Destroys as DefaultAdFactory does, but ends the services' thread first, so that work still
     * queued on it runs before the storage is closed.
     */
    void destroy() {
        thread.quitSafely();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        configuration.destroy();
        localStorage.destroy();
        remoteService.destroy();
        reportService.destroy();
        creditQueue.destroy();
    }

    /** Selects ads and waits for the answer. */
    Answer selectAds(String requestId, String... slots) {
        Answer answer = new Answer();
        remoteService.selectAds(java.util.Arrays.asList(slots), requestId, null, 3, answer);
        await("select-ads answer", () -> answer.results != null);
        return answer;
    }

    /** Completes the credit as the game does (MeldelixAdsManager.completeActivity) and waits. */
    Completion complete(IncentivizedCredit credit) {
        Completion completion = completeLater(credit);
        await("complete-activity answer", () -> completion.done);
        return completion;
    }

    Completion completeLater(IncentivizedCredit credit) {
        Completion completion = new Completion();
        remoteService.completeActivity(context, credit, completion);
        return completion;
    }

    /** The credit as MeldelixAdsManager.onProcessedCredit rebuilds it from its fields. */
    static IncentivizedCredit copyOf(IncentivizedCredit credit) {
        return new IncentivizedCredit(credit.getAdSlotName(), credit.getRewardClaim(), credit.getRewardClaimSignature(),
                credit.getProviderPayload(), credit.getProviderPayloadSignature());
    }

    static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void resetStatic(Class<?> type, String field) {
        reset(type, null, field);
    }

    static void resetField(Object instance, String field) {
        reset(instance.getClass(), instance, field);
    }

    private static void reset(Class<?> type, Object instance, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(instance, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void processCredit(IncentivizedCredit credit) {
        processedCredits.add(credit);
    }

    @Override
    public void sessionStartSuccessful(String mediatorId, String mediatorName) {
    }

    @Override
    public void sessionStartFailure(String message, String error) {
    }

    @Override
    public void mediatorSdkInitializationFinished(String mediatorName, String error) {
    }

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
