/*
 * Keeps one process-wide list of pending credits, loaded once from SharedPreferences when the
 * shared storage is created and rewritten in full after every change. Saving replaces a credit
 * matched by identity or reward claim, or else appends it; removing drops the first match. All
 * public methods lock the instance, so the in-memory list and the written JSON stay in step across
 * threads.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The credits not yet processed by the game, kept in memory and saved as JSON in
 * SharedPreferences so they outlive the process. A credit is known by its reward claim, so a
 * credit rebuilt from the same fields replaces or removes the stored one. The validation flag is
 * not saved: credits read back start without it.
 */
public class PendingCreditStorage {
    private static final String LOG_TAG = PendingCreditStorage.class.getSimpleName();
    private static final String SHARED_PREFS = "adengine_pending_credits";
    private static final String SHARED_PREFS_KEY = "credits";
    /**
     * Created on the first call; the contexts passed to later calls are not used.
     */
    private static PendingCreditStorage sStorage;

    private final SharedPreferences mPrefs;
    private final List<IncentivizedCredit> mCredits = new ArrayList<>();

    public static synchronized PendingCreditStorage getSharedStorage(Context context) {
        if (sStorage == null) {
            sStorage = new PendingCreditStorage(context);
        }
        return sStorage;
    }

    private PendingCreditStorage(Context context) {
        mPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        try {
            // With nothing stored the default reads as an empty array, so a first run starts with
            // no credits.
            JSONArray stored = new JSONArray(mPrefs.getString(SHARED_PREFS_KEY, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject json = stored.getJSONObject(i);
                IncentivizedCredit credit = new IncentivizedCredit(json.optString("adSlotName", null),
                        json.optString("impressionId", null), json.optString("rewardClaim", null),
                        json.optString("rewardClaimSignature", null), json.optString("providerPayload", null),
                        json.optString("providerPayloadSignature", null));
                // optInt gives 0 when no count was saved.
                credit.setNotificationCount(json.optInt("notificationCount"));
                mCredits.add(credit);
            }
        } catch (JSONException e) {
            // Credits read before the bad entry stay loaded and the rest are dropped from memory,
            // so the next write stores only what was loaded.
            Log.e(LOG_TAG, "Stored credits are unreadable", e);
        }
    }

    /**
     * @return The stored credits themselves, in a new list.
     */
    public synchronized List<IncentivizedCredit> getPendingCredits() {
        return new ArrayList<>(mCredits);
    }

    public synchronized void saveCredit(IncentivizedCredit credit) {
        int index = indexOf(credit);
        if (index >= 0) {
            // Replacing in place keeps the credit's position in the list.
            mCredits.set(index, credit);
        } else {
            mCredits.add(credit);
        }
        write();
    }

    public synchronized void removeCredit(IncentivizedCredit credit) {
        int index = indexOf(credit);
        // An unknown credit changes nothing and skips the write.
        if (index >= 0) {
            mCredits.remove(index);
            write();
        }
    }

    private int indexOf(IncentivizedCredit credit) {
        for (int i = 0; i < mCredits.size(); i++) {
            IncentivizedCredit stored = mCredits.get(i);
            // A credit with a null reward claim matches only itself: two distinct credits that
            // both lack a claim are stored as two entries.
            if (stored == credit || (stored.getRewardClaim() != null && stored.getRewardClaim().equals(credit.getRewardClaim()))) {
                return i;
            }
        }
        return -1;
    }

    private void write() {
        JSONArray array = new JSONArray();
        try {
            // Runs under the caller's lock, because each public method that calls write holds the
            // instance lock first.
            for (Iterator<IncentivizedCredit> it = mCredits.iterator(); it.hasNext(); ) {
                IncentivizedCredit credit = it.next();
                JSONObject json = new JSONObject();
                json.putOpt("adSlotName", credit.getAdSlotName());
                json.putOpt("impressionId", credit.getImpressionId());
                json.putOpt("rewardClaim", credit.getRewardClaim());
                json.putOpt("rewardClaimSignature", credit.getRewardClaimSignature());
                json.putOpt("providerPayload", credit.getProviderPayload());
                json.putOpt("providerPayloadSignature", credit.getProviderPayloadSignature());
                json.put("notificationCount", credit.getNotificationCount());
                array.put(json);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to write credits", e);
        }
        // apply() updates the preferences in memory at once and writes to disk in the background,
        // so the caller is not blocked.
        mPrefs.edit().putString(SHARED_PREFS_KEY, array.toString()).apply();
    }
}
