/*
 * Launches the rich-page activity from a plain activity, rebuilds the started intent as a
 * Robolectric activity, and plays the page's events through its WebViewClient. The test class is
 * the delegate: each callback is recorded in heard, and the events the local server receives for
 * slot mraid_activity are checked with waitForEvent. launch fixes a 5 s load timeout and a 2 s
 * close delay, and tests move the looper clock past them with AdsTestSupport.later.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.mraid.MRAIDActivity;
import com.meldelix.sdk.mobileads.mraid.MRAIDActivityTranslucent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * MRAIDActivity as an app launches it with launchActivity: the rich page in its own activity, the
 * delegate hearing what happens, the events going to the ad engine (the stand-in, at the address
 * the app's manifest names) with the session's token. The test delivers the page's events.
 */
@RunWith(RobolectricTestRunner.class)
public class MRAIDActivityTest implements MRAIDActivity.MRAIDActivityDelegate {
    private AdEngineServer server;
    private SdkServices sdk;
    private Activity app;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new AdEngineServer();
        String url = server.start();
        sdk = new SdkServices(url).start();
        // The address goes into the package's metadata before the launching activity is built, so
        // it is there when the SDK reads it.
        PackageInfo info = shadowOf(sdk.context.getPackageManager()).getInternalMutablePackageInfo(sdk.context.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(AdEngineMethodCall.AD_ENGINE_URL_META_DATA, url);
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        sdk.destroy();
        server.stop();
    }

    @Override public void onDisplayed() { heard.add("displayed"); }
    @Override public void onDismissed() { heard.add("dismissed"); }
    @Override public void onFailedToDisplay() { heard.add("failed"); }
    @Override public void onWillOpenExternalURL() { heard.add("opening"); }
    @Override public void credit(String payload, String signature) { heard.add("credit " + payload + " " + signature); }

    /** Launches with a 5 s load timeout and a 2 s close delay, closing on a click-through. */
    private ActivityController<? extends MRAIDActivity> launch(boolean fullscreen) throws Exception {
        // Carries the current session's API token and a params object naming the slot, which
        // waitForEvent filters on.
        MRAIDActivity.MRAIDReportParameters report = new MRAIDActivity.MRAIDReportParameters(
                sdk.remoteService.mAuthWorkerThreadHandler.getUserSession().getApiToken(), null,
                new JSONObject().put("adSlotName", "mraid_activity"), SdkServices.CLIENT_ID);
        assertTrue(MRAIDActivity.launchActivity(app, null, "<body>rich</body>", "http://127.0.0.1/", 5, 2, true, true,
                fullscreen, report, true, this));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // fullscreen picks MRAIDActivity, otherwise the translucent variant; the started intent
        // must name that class.
        Class<? extends MRAIDActivity> type = fullscreen ? MRAIDActivity.class : MRAIDActivityTranslucent.class;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the launch intent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static WebView page(Activity activity) throws Exception {
        return (WebView) AdsTestSupport.field(activity, MRAIDActivity.class, "mWebView");
    }

    private void waitForEvent(String name) {
        // Matches both the event name and the slot, so events from other slots do not satisfy the
        // wait.
        AdsTestSupport.waitFor(name, () -> server.getEvents().stream().anyMatch(event -> name.equals(event.optString("name"))
                && "mraid_activity".equals(event.optJSONObject("params").optString("adSlotName"))));
    }

    @Test
    public void launchedActivityShowsThePageAndReports() throws Exception {
        ActivityController<? extends MRAIDActivity> controller = launch(false);
        MRAIDActivity activity = controller.get();
        WebView page = page(activity);
        // The loaded data ends with the given markup; anything before it is added by the activity.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.endsWith("<body>rich</body>"));
        // Calling onPageFinished by hand is what makes the activity report it displayed.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/");
        assertEquals("[displayed]", heard.toString());
        // Kept to find the close button, which is added as the layout's last child.
        ViewGroup layout = (ViewGroup) page.getParent();
        waitForEvent("impression");
        waitForEvent("displayedAd");

        // the close button and Back wait for the close delay
        activity.onBackPressed();
        // Back is ignored while the close delay runs.
        assertFalse(activity.isFinishing());
        // After the 2 s close delay the last child is a visible ImageButton.
        AdsTestSupport.later(2);
        assertEquals(View.VISIBLE, layout.getChildAt(layout.getChildCount() - 1).getVisibility());
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ImageButton);

        // A credit URL reaches the delegate as payload and signature, and the server gets
        // activity_client_complete.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://credit?payload=p1&signature=s1");
        waitForEvent("activity_client_complete");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://open?url=http%3A%2F%2F127.0.0.1%2Flanding");
        // The url parameter is decoded and started as an intent.
        assertEquals("http://127.0.0.1/landing", shadowOf(activity).getNextStartedActivity().getDataString());
        waitForEvent("click");
        // it closes on the click-through
        assertTrue(activity.isFinishing());
        // Taking the activity through destroy is what produces dismissed and the dismissedAd
        // event.
        controller.pause().stop().destroy();
        assertEquals("[displayed, credit p1 s1, opening, dismissed]", heard.toString());
        waitForEvent("dismissedAd");
    }

    @Test
    public void pageThatNeverLoadsEndsAtTheLoadTimeout() throws Exception {
        ActivityController<? extends MRAIDActivity> controller = launch(true);
        // At 4 s the 5 s timeout has not fired; one more second ends the activity.
        AdsTestSupport.later(4);
        assertFalse(controller.get().isFinishing());
        AdsTestSupport.later(1);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[failed]", heard.toString());
        waitForEvent("failedAd");
    }

    @Test
    public void pageThatFailsToLoadEndsTheActivity() throws Exception {
        ActivityController<? extends MRAIDActivity> controller = launch(true);
        WebView page = page(controller.get());
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup failed", "http://127.0.0.1/");
        // A load error ends the activity at once, without waiting for the timeout.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[failed]", heard.toString());
    }
}
