package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Singleton used to hold, track and persist a user's consent for personalized advertising.
 */
public final class PrivacyConsent {

    /**
     * The Broadcast Action posted by the LocalBroadcastManager when the user's consent has changed.
     */
    public static final String CONSENT_CHANGED_BROADCAST_ACTION = "com.meldelix.ads.consent.changed";
    /**
     * The key in the map returned from asMap() with the consent version.
     */
    public static final String VERSION_KEY = "version";
    /**
     * The key in the map returned from asMap() with the consent version's timestamp.
     */
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String SHARED_PREFS = "zade_privacy_consent";
    private static final String LOG_TAG = PrivacyConsent.class.getSimpleName();

    /**
     * Created when the class loads, so getInstance never returns null. Storage and broadcasts
     * still need inititalize first.
     */
    private static final PrivacyConsent mInstance = new PrivacyConsent();
    private Context mApplicationContext;
    private SharedPreferences mPrefs;
    private long mVersion;
    private long mTimestampMs;
    private final Object mWriteLock = new Object();

    /**
     * Starts as Unknown until inititalize loads any stored version.
     */
    private PrivacyConsent() {
        mVersion = Status.Unknown.getValue();
    }

    /**
     * The singleton getter for PrivacyConsent
     *
     * @return The singleton instance of PrivacyConsent
     */
    public static PrivacyConsent getInstance() {
        return mInstance;
    }

    public enum Status {
        Unknown(-1), No(0), Yes(1);
        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Initializes the singleton.  Must be called prior to use.
     * @param context The application context.
     */
    public void inititalize(Context context) {
        // Only the first call takes effect; later calls are ignored, even with another context.
        // The application context is kept so no activity is retained.
        if (mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext();
            mPrefs = mApplicationContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            updatePropertiesFromStorage();
        }
    }

    /**
     * Gets the user's current consent status.
     *
     * @return The status, where version > 0 expresses the user's consent to personalized advertising.
     */
    public Status getStatus() {
        return getStatusFromVersion(mVersion);
    }

    /**
     * Gets the current consent version.  The version number is 0 if the user has no
     * consent (i.e. Status.No), -1 if the user's consent is unknown (i.e. Status.Unknown)
     * or any value versions > 0.
     *
     * @return The consent version.
     */
    public long getVersion() {
        return mVersion;
    }

    /**
     * Gets a timestamp indicating when the consent version was last set.
     *
     * @return The timestamp.
     */
    public long getTimestampMs() {
        return mTimestampMs;
    }

    /**
     * Returns a map containing current consent status.  The map is in the format:
     *
     * {
     *      "version": {@link #getVersion()},
     *      "timestamp": {@link #getTimestampMs()}
     * }
     *
     * The return value is null if the user's consent was unknown.
     *
     * @return A map of parameters for consent or null if unknown.
     */
    public Map<String, Object> asMap() {
        // Null, not an empty map, when the status is Unknown. Values are boxed Longs.
        Map<String, Object> consent = null;

        if (getStatus() != Status.Unknown) {
            consent = new HashMap<>();
            consent.put(VERSION_KEY, mVersion);
            consent.put(TIMESTAMP_KEY, mTimestampMs);
        }

        return consent;
    }

    /**
     * Updates privacy consent from parsing a JSON object providing a
     * version value and its timestamp.
     *
     * If the stored version changes, this will broadcast
     * the CONSENT_CHANGED_BROADCAST_ACTION via the LocalBroadcastManager.
     *
     * @param consentObject The JSON object.
     */
    public void updateWithJson(JSONObject consentObject) {
        // The lock only covers the checks and the scheduling. The preference write and the field
        // refresh run later on a pool thread.
        synchronized (mWriteLock) {
            if (consentObject.has(VERSION_KEY)) {
                try {
                    final long newVersion = consentObject.getLong(VERSION_KEY);
                    final Status newStatus = getStatusFromVersion(newVersion);
                    // A known status (Yes or No) always replaces the current one. Unknown only
                    // replaces Unknown, so once a choice is stored, an Unknown update is dropped.
                    if (newStatus != Status.Unknown || getStatus() == Status.Unknown) {
                        // Captured now, so the broadcast compares against the version seen when
                        // the update was accepted.
                        final long originalVersion = mVersion;
                        // A version without a timestamp throws here, so nothing is stored or
                        // broadcast.
                        final long newTimestampAsLong = consentObject.getLong(TIMESTAMP_KEY);
                        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = mPrefs.edit();
                                editor.putLong(VERSION_KEY, newVersion);
                                editor.putLong(TIMESTAMP_KEY, newTimestampAsLong);
                                editor.apply();
                                // The fields change only after the write, re-read from storage.
                                // Until the task runs, getVersion still returns the old value.
                                updatePropertiesFromStorage();
                                if (newVersion != originalVersion) {
                                    broadcastChange();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    if (AdLog.isEnabled()) {
                        Log.e(LOG_TAG, "Failure parsing JSON for PrivacyConsent");
                    }
                }
            }
        }
    }

    /**
     * Updates privacy consent by changing the version.  A null version
     * implies Status.Unknown.
     *
     * A known version, or any version while the current status is unknown, is stored
     * and the CONSENT_CHANGED_BROADCAST_ACTION is broadcast via the LocalBroadcastManager.
     *
     * @param version The version.
     */
    public void updateVersion(Long version) {
        if (version == null) {
            version = (long)Status.Unknown.getValue();
        }

        final Status newStatus = getStatusFromVersion(version);
        // Same acceptance rule as updateWithJson: Unknown never overwrites a stored Yes or No.
        if (newStatus != Status.Unknown || getStatus() == Status.Unknown) {
            // Unlike updateWithJson, the fields change right away and the timestamp comes from the
            // local clock.
            mVersion = version;
            mTimestampMs = System.currentTimeMillis();
            ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // The fields are read when the task runs, so a later update may already have
                    // replaced them.
                    editor.putLong(VERSION_KEY, mVersion);
                    editor.putLong(TIMESTAMP_KEY, mTimestampMs);
                    editor.apply();
                    // Broadcasts even when the version is unchanged.
                    broadcastChange();
                }
            });
        }
    }

    private void updatePropertiesFromStorage() {
        // When nothing is stored, the version defaults to -1 (Unknown) and the timestamp to 0.
        mVersion = mPrefs.getLong(VERSION_KEY, Status.Unknown.getValue());
        mTimestampMs = mPrefs.getLong(TIMESTAMP_KEY, 0);
    }

    private Status getStatusFromVersion(long version) {
        // -1 is Unknown, 0 is No, and any other value is Yes, e.g. 3 or -2.
        Status newStatus = Status.Yes;
        switch ((int)version) {
            case -1:
                newStatus = Status.Unknown;
                break;
            case 0:
                newStatus = Status.No;
                break;
        }

        return newStatus;
    }

    private void broadcastChange() {
        // Does nothing before inititalize.
        if (mApplicationContext != null) {
            Intent intent = new Intent();
            safedk_Intent_setAction(intent, CONSENT_CHANGED_BROADCAST_ACTION);
            LocalBroadcastManager bcManager = LocalBroadcastManager.getInstance(mApplicationContext);
            // Receivers run synchronously on the calling thread, which here is the pool thread.
            bcManager.sendBroadcastSync(intent);
        }
    }

    /**
     * Logs the call, then sets the action. A null intent returns an empty Intent from DexBridge
     * rather than throwing.
     */
    public static Intent safedk_Intent_setAction(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setAction(Ljava/lang/String;)Landroid/content/Intent;");
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.setAction(p1);
    }
}
