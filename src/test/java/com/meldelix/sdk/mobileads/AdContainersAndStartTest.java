/*
 * Builds Main in a field initializer and runs two checks. The first is that an
 * InterstitialTranslucentDialog reports its lifecycle to a delegate registered with
 * InterstitialAdContainerDelegateProvider. The second is that starting the ads manager with null
 * options reaches the session and mediator callbacks against a local ad engine server. Both tests
 * write what they hear into one list and compare its order.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.newdst.Main;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The translucent full-screen container's close, and a start without options. */
@RunWith(RobolectricTestRunner.class)
public class AdContainersAndStartTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and an empty
     * list.
     */
    private final Main activity = Robolectric.buildActivity(Main.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void translucentDialogTellsItsControllerOnceThatItClosed() {
        // The provider returns an entry whose id is how the dialog finds this delegate.
        int id = InterstitialAdContainerDelegateProvider.onDelegateCreated(new InterstitialAdContainerDelegate() {
            public void onAdContainerCreated(AdContainer container) {
                heard.add("created");
                // The ad view and close button are placed at creation, so the button is visible
                // once the dialog shows.
                container.showAd(new View(container.getContext()));
                container.showCloseButton();
            }

            public void onAdContainerVisible(AdContainer container) {
                heard.add("visible");
            }

            public void onAdContainerHidden(AdContainer container) {
                heard.add("hidden");
            }

            public void onAdContainerDestroyed(AdContainer container) {
                heard.add("destroyed");
                // the controller's completion closes the ad again
                container.closeAd();
            }

            public void onUserRequestedClose(AdContainer container) {
                heard.add("close");
                container.closeAd();
            }
        }).getId();
        InterstitialTranslucentDialog dialog = new InterstitialTranslucentDialog(activity, id);
        dialog.show();
        // The content view's first child is the dialog layout, and the close button is expected as
        // its last child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ImageButton close = (ImageButton) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // No visible or hidden events are expected: the close leads straight to destroyed, once.
        assertEquals(Arrays.asList("created", "close", "destroyed"), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startWithoutOptionsUsesTheDefaults() throws Exception {
        AdEngineServer server = new AdEngineServer();
        // The override points the manager at the local server for this test.
        MeldelixAdsManager.setAdEngineUrlOverride(server.start());
        try {
            MeldelixAdsManager.start(activity, ZapAnonymousAuthorization.getSharedInstance("app-1"), "app-1", 7, new AdsDelegate() {
                public void sessionStartSuccessful(String id, String name) {
                    heard.add("started " + id);
                }

                public void sessionStartFailure(String message, String error) {
                }

                public void mediatorSdkInitializationFinished(String name, String error) {
                    heard.add("mediator " + name);
                }

                public void processCredit(IncentivizedCredit credit) {
                }
            }, (ClientConfigOptions) null);
            // Callbacks are posted to the main looper and arrive only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(MeldelixAdsManager.wasStarted());
            // Default options yield one session start and one mediator finish, in that order.
            assertEquals(Arrays.asList("started zade", "mediator mopub"), heard);
        } finally {
            // Runs in finally so a failed assertion leaves neither the manager started nor the
            // server running.
            AdsTestSupport.stopAds();
            server.stop();
        }
    }
}
