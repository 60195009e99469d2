package com.meldelix.sdk.mobileads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.adengine.PendingCreditStorage;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: runs the SDK's work to its end, ends the SDK's session as the end of the app's
 * process would, and finds the view a slot's creative renders in, to which a test delivers the
 * renderer's events.
 */
public class AdsTestSupport {
    /**
     * Ends the session once every call in flight has been answered and delivered; the stored
     * credits and client storage are read again by the next start, as in a new process.
     */
    public static void stopAds() {
        settle();
        if (MeldelixAdsManager.wasStarted()) {
            MeldelixAdsManager.INSTANCE.stop(null);
        }
        settle();
        resetStatic(PendingCreditStorage.class, "sStorage");
        resetStatic(AdEngineClientStorage.class, "sStorage");
    }

    /**
     * Lets the SDK's work run to its end (see settle), then checks that the condition holds.
     *
     * @param what Told when it does not.
     */
    public static void waitFor(Object what, Callable<Boolean> condition) {
        settle();
        try {
            if (!condition.call()) {
                fail("the SDK's work ran out before " + what);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Advances the clock, then lets the work that set off run to its end. */
    public static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /** Advances the clock a step at a time, each step's work run to its end, until the condition holds. */
    public static void advanceUntil(Object what, Duration step, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
                settle();
                if (condition.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("20 steps of " + step + " passed before " + what);
    }

    /**
     * Runs the main looper until every call in flight has been answered and delivered: nothing
     * queued or running on the SDK's pool, no looper with a message due. The clock stays where it
     * is.
     */
    public static void settle() {
        ThreadPoolExecutor pool = ServiceThreadPoolExecutor.getSharedThreadPool();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(2);
        try {
            do {
                main.idle();
                while (!backgroundIdle()) {
                    Thread.sleep(1);
                    checkTime(end);
                }
            } while (!quiet(pool, main, end));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Holds every thread of the pool in a task of ours, which runs only once the tasks queued
     * before it are done (and have posted their answers); while held, nothing else runs there and
     * what the pool still has to do is in its queue.
     *
     * @return Whether the pool, the main looper and the other loopers have nothing left to do.
     */
    private static boolean quiet(ThreadPoolExecutor pool, ShadowLooper main, long end) throws InterruptedException {
        int threads = pool.getMaximumPoolSize();
        final CountDownLatch held = new CountDownLatch(threads);
        final CountDownLatch release = new CountDownLatch(1);
        try {
            for (int i = 0; i < threads; i++) {
                pool.execute(() -> {
                    held.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            while (!held.await(1, TimeUnit.MILLISECONDS)) {
                checkTime(end);
            }
            return pool.getQueue().isEmpty() && backgroundIdle() && main.isIdle() && backgroundIdle();
        } finally {
            release.countDown();
        }
    }

    private static void checkTime(long end) {
        if (System.nanoTime() > end) {
            throw new AssertionError("the SDK's work did not run out in two minutes");
        }
    }

    /**
     * Whether no looper but the main one has a message due or is handling one. A looper that a
     * thread is still making counts as busy: Robolectric lists it before its shadow can tell.
     */
    private static boolean backgroundIdle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            try {
                if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) {
                    return false;
                }
            } catch (NullPointerException stillBeingMade) {
                return false;
            }
        }
        return true;
    }

    public static long configVersion() {
        return MeldelixAdsManager.INSTANCE.getAdFactory().getConfiguration().getConfigVersion();
    }

    /** The running session's report service. */
    public static AdReportService reportService() throws Exception {
        return (AdReportService) field(MeldelixAdsManager.INSTANCE.getAdFactory(), DefaultAdFactory.class, "mReportService");
    }

    /**
     * @param ad A BannerView (its creative loading, else the one shown) or a full-screen slot.
     */
    public static View creativeView(Object ad) {
        CreativeAdapter adapter;
        if (ad instanceof BannerView) {
            BannerController controller = (BannerController) ((BannerView) ad).getBannerAd();
            adapter = controller.mQueuedCreativeAdapter != null ? controller.mQueuedCreativeAdapter : controller.mCreativeAdapter;
        } else {
            adapter = ((BaseInterstitialController) ad).mCreativeAdapter;
        }
        return adapter == null ? null : adapter.getContent();
    }

    /** The slot of a multi-slot interstitial, as creativeView takes it. */
    public static Object slot(InterstitialAd ad, String slotName) {
        for (InterstitialController controller : ((ParallelInterstitialController) ad).getInterstitialControllers()) {
            if (controller.getAdSlotName().equals(slotName)) {
                return controller;
            }
        }
        throw new AssertionError("no slot " + slotName);
    }

    /** The page of the last stand-in ad load. */
    public static WebView standInPage() throws Exception {
        Object service = field(MeldelixAdsManager.INSTANCE.getAdFactory(), DefaultAdFactory.class, "mStandInLoadService");
        return (WebView) field(service, DefaultAdStandInLoadService.class, "mMRAIDWebView");
    }

    /** Whether a select-ads answer for the slot is kept for its next load. */
    public static boolean cached(String slotName) throws Exception {
        return ((DefaultCacheableAdRemoteService) field(MeldelixAdsManager.INSTANCE.getAdFactory(), DefaultAdFactory.class, "mRemoteService")).mSelectAdsCache.containsKey(slotName);
    }

    /** A private field the type declares, of the given instance. */
    static Object field(Object instance, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }

    static void resetStatic(Class<?> type, String field) {
        reset(type, null, field);
    }

    /** Clears a field of an instance, as a new process would have it. */
    public static void resetField(Object instance, String field) {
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
}
