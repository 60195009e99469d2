package com.meldelix.sdk.mobileads.model.thirdpartytargeting;

import com.meldelix.sdk.mobileads.reflection.ReflectionConstructor;

import org.json.JSONObject;

/**
 * A line item's targeting for third-party providers, one JSON object per provider key (e.g.
 * "mopub"). get builds the provider's item class from its object through the class's public
 * constructor taking a JSONObject.
 */
public class ThirdPartyTargeting {
    private final JSONObject mTargeting;

    public ThirdPartyTargeting(JSONObject targeting) {
        mTargeting = targeting;
    }

    /**
     * @return The item for the provider, or null when the provider has no entry or the class
     *         cannot be built from it.
     */
    public <T> T get(String provider, Class<T> itemClass) {
        JSONObject item = mTargeting.optJSONObject(provider);
        if (item == null) {
            return null;
        }
        Object instance = new ReflectionConstructor(itemClass, JSONObject.class).invoke(item);
        return itemClass.isInstance(instance) ? itemClass.cast(instance) : null;
    }
}
