package com.meldelix.sdk.mobileads;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AdTargetingParameters class provides a general container for collecting content
 * for sending targeting parameters to the Ad Engine. The contents are gathered into
 * a single collection when making calls to the Ad Engine.
 */
public class AdTargetingParameters
{
    /**
     * The map holds parameter name to value. Iteration order in addToMap and addToJSON follows the
     * map, which is unordered for the default HashMap.
     */
    private final Map<String,AdTargetingValue> mParameters;

    /**
     * General constructor to create the container for targeting parameters.
     */
    public AdTargetingParameters()
    {
        mParameters = new HashMap<String,AdTargetingValue>();
    }

    /**
     * Package-level constructor to create the container for targeting parameters with specified contents.
     * This is useful internally when an already-created map of parameters needs to be converted.
     * @param targetingParametersMap Preexisting parameters map.
     */
    AdTargetingParameters(Map<String,AdTargetingValue> targetingParametersMap)
    {
        // The given map is stored as is, not copied, so add/remove/removeAll here change the
        // caller's map and vice versa. A null map makes every later call throw.
        mParameters = targetingParametersMap;
    }

    /**
     * Creates a new AdTargetingParameters object by merging this object with another. Override
     * values are used for conflicting values.
     * @param override Optionally add this parameter set as an override.
     * @return Merged collection.
     */
    AdTargetingParameters merge(AdTargetingParameters override)
    {
        // if there is nothing to override with, then just be this object
        AdTargetingParameters result = this;
        // With a null override, this object itself is returned, so later changes to the result
        // also change this object.
        if (override != null)
        {
            result = new AdTargetingParameters();
            result.mParameters.putAll(mParameters); // dump the current data
            // Override wins on shared keys. For example, {a:1,b:2} merged with {b:3} gives
            // {a:1,b:3}.
            result.mParameters.putAll(override.mParameters); // override any current data
        }
        return result;
    }

    /**
     * Add a parameter to targeting parameters.
     *
     * @param paramName    Parameter name.
     * @param targetingValue Targeting value.
     */
    void add(String paramName, AdTargetingValue targetingValue)
    {
        mParameters.put(paramName, targetingValue);
    }

    /**
     * Remove a parameter to targeting parameters.
     *
     * @param paramName Parameter name.
     */
    void remove(String paramName)
    {
        mParameters.remove(paramName);
    }

    /**
     * Remove all parameters to targeting parameters.
     */
    void removeAll()
    {
        mParameters.clear();
    }

    /**
     * Return the set of keys for looping over all parameters.
     * @return All keys.
     */
    Iterable<String> keys()
    {
        // This is a live key view, so changing the parameters while looping over it is not
        // allowed.
        return mParameters.keySet();
    }

    /**
     * Get the targeting value for the specified key.
     * @param key Key.
     * @return Targeting value.
     */
    AdTargetingValue getTargetingValue(String key)
    {
        return mParameters.get(key);
    }

    /**
     * Appends the AdTargetingValue collection as entries within the specified map.
     * @param fullRequestContext Map to add each targeting parameter to.
     */
    void addToMap(Map<String,Object> fullRequestContext)
    {
        Set<String> parameterKeys = mParameters.keySet();
        if (parameterKeys != null)
        {
            for (String key : parameterKeys)
            {
                AdTargetingValue targetingValue = mParameters.get(key);
                // A key added with a null value makes this throw NullPointerException.
                targetingValue.addToMap(key, fullRequestContext);
            }
        }
    }

    /**
     * Appends the AdTargetingValue collection to the specified JSON object.
     * @param json Target JSON object.
     */
    void addToJSON(JSONObject json)
    {
        Set<String> parameterKeys = mParameters.keySet();
        if (parameterKeys != null)
        {
            for (String key : parameterKeys)
            {
                AdTargetingValue targetingValue = mParameters.get(key);
                try
                {
                    // A value that fails to serialize is skipped, and the remaining keys are still
                    // written.
                    targetingValue.addToJSON(key, json);
                }
                catch (JSONException ex)
                {
                    // ignore invalid elements
                }
            }
        }
    }
}
