/*
 * Holds a key-to-value map of expiring client values in memory, changed by JSON update commands
 * and saved to SharedPreferences as JSON. update removes expired entries, applies "set" entries
 * and then "incrBy" entries, and copies a set of the ad_consent key into PrivacyConsent. It then
 * serializes the whole map and hands it to the shared thread pool for writing. Each snapshot
 * carries an increasing version, and the writer, guarded by its own lock, drops any snapshot older
 * than the last one written. Readers get JSON built after a purge, or null when nothing is stored.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.mobileads.PrivacyConsent;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEngineClientStorage {
    private static final String LOG_TAG = AdEngineClientStorage.class.getSimpleName();
    private static final String SHARED_PREFS = "adengine_clientstorage";
    private static final String SHARED_PREFS_KEY = "clientstorage_json";
    /**
     * A set on this key also updates PrivacyConsent.
     */
    private static final String ADCONSENT_KEY = "ad_consent";
    /**
     * Created lazily by getSharedStorage and reused for the life of the process.
     */
    private static AdEngineClientStorage sStorage;

    /**
     * Names of the top-level members that update reads from an update object.
     */
    interface ClientStorageCommand {
        String Set = "set";
        String IncrBy = "incrBy";
    }

    private SharedPreferences mPrefs;
    /**
     * Guarded by this object's monitor. Loaded once from preferences in the constructor.
     */
    private Map<String, ClientStorageValue> mValues;

    /**
     * A separate lock lets pool threads write to disk without holding the object monitor that
     * update needs.
     */
    private Object mWriteLock = new Object();

    /**
     * Incremented under the object monitor, once per update, to tag each snapshot.
     */
    private int mNextVersion = 0;
    /**
     * Version of the last snapshot written. Read and written only under mWriteLock.
     */
    private int mVersion = 0;

    /**
     * Ten minutes, that is 600 seconds.
     */
    private static final int DEFAULT_EXPIRATION_IN_SECONDS = 10 * 60;
    private int mDefaultExpirationInSeconds = DEFAULT_EXPIRATION_IN_SECONDS;

    /**
     * Synchronized so that concurrent first callers share one instance. The context is used only
     * on the first call.
     */
    public synchronized static AdEngineClientStorage getSharedStorage(Context context) {
        if(sStorage == null) {
            sStorage = new AdEngineClientStorage(context);
        }

        return sStorage;
    }

    /**
     * Reads preferences and parses the stored JSON on the calling thread.
     */
    AdEngineClientStorage(Context context) {
        mPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        mValues = readStorageValues();
    }

    /** Default expiration time in seconds when no expiration is specified in the update */
    public int getDefaultExpirationInSeconds() {
        return mDefaultExpirationInSeconds;
    }
    /**
     * Read only when update passes it to ClientStorageValue.set or incrBy, so a change applies to
     * later writes.
     */
    public void setDefaultExpirationInSeconds(int defaultExpirationInSeconds) {
        mDefaultExpirationInSeconds = defaultExpirationInSeconds;
    }

    /**
     * Gives each key's object as a JSON string. Returns null when the map is empty or
     * serialization fails.
     */
    public String getValuesAsJSONString() {
        return getValuesAsJSONString(false);
    }

    public synchronized JSONObject getValuesAsJSON() throws JSONException {
        return getValuesAsJSON(false);
    }

    private String getValuesAsJSONString(boolean forLocalStorage) {
        String clientStorageString = null;

        try {
            JSONObject clientStorageJSON = getValuesAsJSON(forLocalStorage);
            if(clientStorageJSON != null) {
                clientStorageString = clientStorageJSON.toString();
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to create JSON from AdEngineClientStorage", e);
        }

        return clientStorageString;
    }

    /**
     * Purges first, so expired entries never appear in the output.
     */
    private synchronized JSONObject getValuesAsJSON(boolean forLocalStorage) throws JSONException {
        purgeValuesIfNecessary();

        JSONObject clientStorageJSON = new JSONObject();
        for(String key : mValues.keySet()) {
            ClientStorageValue currentValue = mValues.get(key);
            JSONObject valueJSON = currentValue.getJSON(forLocalStorage);

            //When not saving to local storage, send a stringified version. When saving to local storage, the entire obj.
            if(forLocalStorage) {
                clientStorageJSON.put(key, valueJSON);
            } else {
                // For example, key "a" maps to the string form of its object rather than to a
                // nested object.
                clientStorageJSON.put(key, valueJSON.toString());
            }
        }

        // An empty result becomes null, so both the public getters and the persisted snapshot
        // yield null when nothing is stored.
        if(clientStorageJSON.length() == 0) {
            clientStorageJSON = null;
        }
        return clientStorageJSON;
    }

    /*
     * Parses the update string and applies its "set" and "incrBy" commands.
     * Returns false if the string is not valid JSON.
     */
    public boolean updateWithJsonString(String updateString) {
        // Null or empty input changes nothing and still counts as success.
        boolean result = true;

        if(!TextUtils.isEmpty(updateString)) {
            try {
                JSONObject jsonObject = new JSONObject(updateString);
                update(jsonObject);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Unable to parse update string " + updateString, e);
                result = false;
            }
        }

        return result;
    }

    /**
     * Applies all "set" entries before all "incrBy" entries, so a key named in both is set first
     * and then incremented. A bad entry is logged and skipped without stopping the rest.
     */
    public synchronized void update(JSONObject updateObj) {
        if(updateObj != null) {
            // Purging first means an expired key is rebuilt as a new value instead of being
            // updated.
            purgeValuesIfNecessary();

            JSONObject setJSON = updateObj.optJSONObject(ClientStorageCommand.Set);
            JSONObject incrByJSON = updateObj.optJSONObject(ClientStorageCommand.IncrBy);

            if(setJSON != null) {
                for (Iterator<?> keys = setJSON.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    try {
                        ClientStorageValue currentValue;
                        if(mValues.containsKey(key)) {
                            currentValue = mValues.get(key);
                            currentValue.set(setJSON.getJSONObject(key), mDefaultExpirationInSeconds);
                        } else {
                            currentValue = new ClientStorageValue();
                            currentValue.set(setJSON.getJSONObject(key), mDefaultExpirationInSeconds);
                            mValues.put(key, currentValue);
                        }
                        // Reads the key back from the stored value's "value" member. If that
                        // fails, the exception is logged below and the value stays set.
                        if(key.equals(ADCONSENT_KEY)) {
                            PrivacyConsent.getInstance().updateWithJson(currentValue.getJSON(false).getJSONObject("value"));
                        }
                    }
                    catch(JSONException jsonException) {
                        Log.e(LOG_TAG, "Exception handling storage Set for key " + key, jsonException);
                    }
                }
            }

            if(incrByJSON != null) {
                for (Iterator<?> keys = incrByJSON.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();

                    try {
                        if(mValues.containsKey(key)) {
                            ClientStorageValue currentValue = mValues.get(key);
                            currentValue.incrBy(incrByJSON.getJSONObject(key), mDefaultExpirationInSeconds);
                        } else {
                            ClientStorageValue currentValue = new ClientStorageValue();
                            currentValue.incrBy(incrByJSON.getJSONObject(key), mDefaultExpirationInSeconds);
                            mValues.put(key, currentValue);
                        }
                    }
                    catch(JSONException jsonException) {
                        Log.e(LOG_TAG, "Exception handling storage IncrBy for key " + key, jsonException);
                    }
                }
            }

            // Taken while holding the monitor, so versions follow the order in which updates were
            // applied.
            final int version = ++mNextVersion;
            // Serialized under the lock, so the pool task writes a consistent copy even if later
            // updates change the map.
            final String stringValue = getValuesAsJSONString(true);

            ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    writeStorageValues(version, stringValue);
                }
            });
        }
    }

    /**
     * Gathers expired keys first and removes them afterwards, because removing inside the keySet
     * loop would invalidate the iteration.
     */
    private synchronized void purgeValuesIfNecessary() {
        Date currentDate = new Date();
        boolean needsRemoval = false;
        List<String> keysToRemove = new ArrayList<String>();
        for(String key : mValues.keySet()) {
            ClientStorageValue currentValue = mValues.get(key);
            if(currentValue.shouldBePurged(currentDate)) {
                needsRemoval = true;
                keysToRemove.add(key);
            }
        }

        // Doing this outside of the above loop to avoid ConcurrentModificationException
        if(needsRemoval) {
            for(String key : keysToRemove) {
                mValues.remove(key);
            }
        }

    }

    /**
     * Each stored entry needs a string "value" and a long "expiration". An entry missing either is
     * logged and skipped on its own.
     */
    private Map<String, ClientStorageValue> readStorageValues() {
        Map<String, ClientStorageValue> values = new HashMap<String, ClientStorageValue>();
        String json = null;

        if (mPrefs.contains(SHARED_PREFS_KEY)) {
            try {
                json = mPrefs.getString(SHARED_PREFS_KEY, null);
            } catch (ClassCastException ex) {
                Log.e(LOG_TAG, "Exception reading json", ex);
            }
        }

        if (json != null) {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException ex) {
                Log.e(LOG_TAG, "Exception parsing JSON " + json, ex);
            }

            if (jsonObject != null) {
                for (Iterator<?> keys = jsonObject.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();

                    try {
                        JSONObject valueObj = jsonObject.getJSONObject(key);
                        String value = valueObj.getString("value");
                        long expiration = valueObj.getLong("expiration");

                        values.put(key, new ClientStorageValue(value, expiration));
                    }
                    catch(JSONException jsonException) {
                        Log.e(LOG_TAG, "Exception reading json for stored key " + key, jsonException);
                    }
                }
            }
        }

        return values;
    }

    /**
     * Pool tasks may finish out of order, so the version check drops stale snapshots. For example,
     * if version 2 is written first, mVersion becomes 2 and the later task for version 1 is
     * skipped.
     */
    private void writeStorageValues(int version, String value) {
        synchronized (mWriteLock) {
            if(version > mVersion) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString(SHARED_PREFS_KEY, value);
                // commit writes synchronously, which blocks the pool thread rather than the caller
                // of update.
                editor.commit();
                mVersion = version;
            }
        }
    }
}
