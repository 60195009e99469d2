/*
 * Checks that reported ad events travel from the SDK's local queue to a local ad engine, and that
 * consent reported back reaches the privacy-consent singleton. Each test starts a server, puts a
 * proxy in front of it that can force the answer to a named call and count calls, and points the
 * SDK services at the proxy. Assertions read both sides: the events the server received, and what
 * is left in the SDK's event database or its non-pending storage. Waits run all queued SDK work to
 * its end through AdsTestSupport instead of sleeping.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    private AdEngineServer server;
    private AdEngineProxy proxy;
    private SdkServices sdk;

    @Before
    public void setUp() throws Exception {
        server = new AdEngineServer();
        // Order matters: the proxy needs the server's address and the SDK needs the proxy's, so
        // each start returns the address the next one is built with.
        proxy = new AdEngineProxy(server.start());
        sdk = new SdkServices(proxy.start()).start();
    }

    @After
    public void tearDown() {
        // The reverse of setUp, so the SDK is destroyed before the addresses it calls stop
        // answering.
        sdk.destroy();
        proxy.stop();
        server.stop();
    }

    /**
     * True if any event has this name and its params carry this impressionId; every event is
     * expected to have a params object.
     */
    private static boolean received(List<JSONObject> events, String name, String impressionId) {
        for (JSONObject event : events) {
            if (name.equals(event.optString("name")) && impressionId.equals(event.optJSONObject("params").optString("impressionId"))) {
                return true;
            }
        }
        return false;
    }

    private long storedEventCount() {
        // A new handle per call, closed in finally, because waitFor may call this again as a
        // condition.
        ZMobileAdsDatabase db = new ZMobileAdsDatabase(sdk.context);
        db.open();
        try {
            return db.getEventCount();
        } finally {
            db.close();
        }
    }

    private boolean storedNonPending(String impressionId) {
        for (AdEvent event : sdk.localStorage.getNonPendingEvents()) {
            if (impressionId.equals(event.getParams().optString("impressionId"))) {
                return true;
            }
        }
        return false;
    }

    /** Sends what is queued and waits until the queue is empty. */
    private void drainQueue() {
        // A marker event with impression id "drain": once the server has it and the database count
        // is zero, everything queued before it has been uploaded and deleted.
        sdk.reportService.reportUnfulfilled("main_banner", "drain", "0");
        AdsTestSupport.waitFor("drain", () -> received(server.getEvents(), "unfulfilled", "drain") && storedEventCount() == 0);
    }

    @Test
    public void eventsAreQueuedUploadedAndDeletedAndImpressionsTracked() {
        // The first ad of the first slot result; its impression id ties the later waits to this
        // ad.
        LineItem banner = sdk.selectAds("req-1", "main_banner").results.get(0).ads.get(0);

        sdk.reportService.reportImpression(banner, "meldelix", "c-9");

        // Three separate conditions: the event reached the server, the tracking URL was hit, and
        // the local row was deleted after the upload.
        AdsTestSupport.waitFor("impression", () -> received(server.getEvents(), "impression", banner.getImpressionId()));
        AdsTestSupport.waitFor("tracking url", () -> server.getTrackedImpressions().contains(banner.getImpressionId()));
        AdsTestSupport.waitFor("queue emptied", () -> storedEventCount() == 0);
        JSONObject impression = null;
        StringBuilder names = new StringBuilder();
        // Names are joined with a trailing space, so contains("initialized ") matches a whole name
        // rather than any name that merely starts with it.
        for (JSONObject event : server.getEvents()) {
            names.append(event.optString("name")).append(' ');
            if ("impression".equals(event.optString("name"))) {
                impression = event.optJSONObject("params");
            }
        }
        assertEquals("main_banner", impression.optString("adSlotName"));
        assertEquals(banner.getLineItemId(), impression.optLong("lineItemId"));
        assertEquals("c-9", impression.optString("networkCreativeId"));
        // the events queued before it went with it
        assertTrue(names.toString(), names.toString().contains("initialized ") && names.toString().contains("selectAdsCompleted "));
    }

    @Test
    public void aFailedUploadKeepsTheEventsUnlessTheAdEngineRefusesThem() {
        // Draining first means the next reportEvents call is the one that carries imp-1.
        drainQueue();
        // The call the forced 503 answers: if the proxy has counted 4 calls after the drain, the
        // wait below looks for 5.
        final int failedUploads = proxy.count("reportEvents") + 1;

        // A 503 is treated as transient: the event stays stored as non-pending and the server
        // never gets it.
        proxy.answerNext("reportEvents", 503, "");
        sdk.reportService.reportUnfulfilled("main_banner", "imp-1", "16");
        AdsTestSupport.waitFor("kept after the failure", () -> proxy.count("reportEvents") == failedUploads && storedNonPending("imp-1"));
        assertFalse(received(server.getEvents(), "unfulfilled", "imp-1"));
        // the next timed upload sends it
        AdsTestSupport.advanceUntil("retry", Duration.ofSeconds(60), () -> received(server.getEvents(), "unfulfilled", "imp-1"));
        AdsTestSupport.waitFor("queue emptied", () -> storedEventCount() == 0);

        final int refusedUploads = proxy.count("reportEvents") + 1;
        // A 400 is a refusal: the row is deleted even though the server never received the event.
        proxy.answerNext("reportEvents", 400, "");
        sdk.reportService.reportUnfulfilled("main_banner", "imp-2", "16");
        AdsTestSupport.waitFor("dropped", () -> proxy.count("reportEvents") == refusedUploads && storedEventCount() == 0);
        assertFalse(received(server.getEvents(), "unfulfilled", "imp-2"));
    }

    @Test
    public void theAdEnginesClientStorageCarriesTheConsentToPrivacyConsent() throws Exception {
        // Clearing the context lets initialization run again, as in a fresh process, and bind to
        // this test's context.
        AdsTestSupport.resetField(PrivacyConsent.getInstance(), "mApplicationContext");
        PrivacyConsent.getInstance().inititalize(sdk.context);
        // A one-element array, so the anonymous receiver can set a flag that the lambda below
        // reads.
        final boolean[] broadcast = new boolean[1];
        LocalBroadcastManager.getInstance(sdk.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter(PrivacyConsent.CONSENT_CHANGED_BROADCAST_ACTION));

        // The consent arrives as report-service input with version 3; the wait needs both the
        // singleton's version and the local broadcast.
        sdk.reportService.reportConsent(null, new JSONObject().put("version", 3).put("timestamp", 1234));

        AdsTestSupport.waitFor("consent", () -> PrivacyConsent.getInstance().getVersion() == 3 && broadcast[0]);
        assertEquals(PrivacyConsent.Status.Yes, PrivacyConsent.getInstance().getStatus());
        // and it goes back with the next calls
        assertTrue(AdEngineClientStorage.getSharedStorage(sdk.context).getValuesAsJSON().has("ad_consent"));
    }
}
