/*
 * Builds MoPub rewarded adapters through MoPubCreativeAdapterFactory.instantiate, using a LineItem
 * and a delegate passed in a parameters map. The delegate is a dynamic proxy that appends each
 * callback's method name to a list. A test then compares those lists to see which adapter heard
 * which callback.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MoPub rewarded adapter as the slot controllers make it: through the factory, with the
 * parameters they pass, a third-party line item as the ad engine sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdaptersTest {
    /**
     * Every item gets the same ids, so the only difference between two adapters is the contents
     * array passed in.
     */
    private static LineItem item(JSONArray contents) throws Exception {
        return new LineItem(new JSONObject().put("lineItemId", 5).put("creativeId", 5).put("impressionId", "imp-5")
                .put("adSlotType", "rewarded").put("creativeType", "thirdParty").put("providerId", "mopub")
                .put("contents", contents), "rewarded_slot", "req-5");
    }

    private static CreativeAdapter rewarded(LineItem item, final List<String> calls) {
        // The handler returns false or 0f for boolean and float methods, because returning null
        // for a primitive return type would make the proxy call throw a NullPointerException.
        // Every other method gets null.
        CreativeAdapterDelegate delegate = (CreativeAdapterDelegate) Proxy.newProxyInstance(
                CreativeAdapterDelegate.class.getClassLoader(), new Class[]{CreativeAdapterDelegate.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == float.class ? 0f : null;
                });
        Map<String, Object> parameters = new HashMap<>();
        // The line item and the delegate are passed under the two keys the factory reads.
        parameters.put("CreativeAdapterFactoryAd", item);
        parameters.put("CreativeAdapterFactoryDelegate", delegate);
        return MoPubCreativeAdapterFactory.instantiate(CreativeAdapterType.CreativeRewardedAdapter, parameters);
    }

    @Test
    public void destroyingAnOlderAdapterKeepsTheNewerOneOnTheSameAdUnit() throws Exception {
        // Both adapters receive the same vendorIntegrationCode, so they share one ad unit.
        JSONArray contents = new JSONArray().put(new JSONObject().put("id", 5).put("class", "thirdParty")
                .put("vendorIntegrationCode", "shared-unit"));
        List<String> older = new ArrayList<>();
        List<String> newer = new ArrayList<>();
        CreativeAdapter first = rewarded(item(contents), older);
        CreativeAdapter second = rewarded(item(contents), newer);
        // The older adapter is destroyed before the newer one loads, and the main looper is then
        // idled so posted callbacks run.
        first.destroyAd();
        second.loadAd(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the newer adapter hears onLoadedAd, and the destroyed one hears nothing.
        assertEquals(Collections.singletonList("onLoadedAd"), newer);
        assertEquals(Collections.emptyList(), older);
    }

    @Test
    public void anItemWithoutContentIsInvalid() throws Exception {
        // An empty contents array gives the adapter nothing to show.
        CreativeAdapter adapter = rewarded(item(new JSONArray()), new ArrayList<>());
        assertFalse(adapter.validateAd().isValid());
        adapter.destroyAd();
    }
}
