/*
 * Feeds a select-ads answer from a running local ad engine straight into a custom-content
 * controller built on the same SDK services, and checks that the delegate hears a single load.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;

import com.meldelix.adengine.AdEngineServer;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContent;
import com.meldelix.sdk.mobileads.customcontent.CustomContentController;
import com.meldelix.sdk.mobileads.customcontent.CustomContentControllerParameters;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom-content controller as a select-ads listener, with the SDK's services.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomContentControllerTest {
    @Test
    public void answerNamingAnEqualRequestIdIsDelivered() throws Exception {
        // No fixture methods: the server and the SDK are created here and torn down in the finally
        // below.
        AdEngineServer server = new AdEngineServer();
        SdkServices sdk = new SdkServices(server.start()).start();
        try {
            final List<String> heard = new ArrayList<>();
            // The controller shares the SDK's remote service, report service and configuration, so
            // it runs against the same session as the answer.
            CustomContentControllerParameters params = new CustomContentControllerParameters();
            params.mRemoteService = sdk.remoteService;
            params.mReportService = sdk.reportService;
            params.mConfiguration = sdk.configuration;
            params.mClientConfigurationOptions = new ClientConfigOptions();
            params.mSlotName = "custom_news";
            params.mSlotType = LineItem.AdSlotType.CustomContent;
            // Each callback appends a short string, so one comparison of the list checks which
            // callbacks ran, in what order and with what data.
            params.delegate = new CustomContentDelegate() {
                @Override public void onLoadedCustomContent(ArrayList<CustomContent> items, String slotName) { heard.add("loaded " + items.size()); }
                @Override public void onFailedLoadCustomContent(String slotName, String cause) { heard.add("failed " + cause); }
                @Override public void onHandledClick(String slotName, long lineItemId, String url) { }
                @Override public void onFailedHandleClick(String slotName, long lineItemId, String url, String error) { }
            };
            CustomContentController controller = new CustomContentController(Robolectric.setupActivity(android.app.Activity.class), params);
            // the id the answer is heard with is equal to the one its result names, not the same object
            controller.onSelectAdsComplete(new String("request-1"), sdk.selectAds("request-1", "custom_news").results);
            // Exactly one callback, a load with two items; any other entry, or none at all, fails
            // here.
            assertEquals("[loaded 2]", heard.toString());
        } finally {
            sdk.destroy();
            server.stop();
        }
    }
}
