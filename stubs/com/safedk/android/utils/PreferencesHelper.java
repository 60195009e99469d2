// Stand-in for SafeDK's preferences (an SDK-monitoring service, not rebuilt): the device report's
// state and the SDK versions seen since the last report, kept in SharedPreferences
// "SafeDKPreferences" (SDK versions under keys "sdk_version:<package>").
package com.safedk.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Each getter gives 0 until saveReportState commits. getSdkVersions strips the prefix and turns
 * each value into a String. clearSdkVersions removes only the prefixed keys. Both writes use
 * commit, which writes synchronously.
 */
public class PreferencesHelper {
    private static final String SDK_VERSION_PREFIX = "sdk_version:";
    private final SharedPreferences prefs;

    public PreferencesHelper(Context context) {
        prefs = context.getSharedPreferences("SafeDKPreferences", Context.MODE_PRIVATE);
    }

    public long getLastReportDate() {
        return prefs.getLong("last_report_date", 0);
    }

    public int getLastReportedVersion() {
        return prefs.getInt("last_reported_version", 0);
    }

    public long getLastTimeToReport() {
        return prefs.getLong("last_time_to_report", 0);
    }

    public long getLastForeground() {
        return prefs.getLong("last_foreground", 0);
    }

    public Map<String, String> getSdkVersions() {
        Map<String, String> versions = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(SDK_VERSION_PREFIX)) {
                versions.put(entry.getKey().substring(SDK_VERSION_PREFIX.length()), String.valueOf(entry.getValue()));
            }
        }
        return versions;
    }

    public void saveReportState(long lastReportDate, int lastReportedVersion, long lastTimeToReport, long lastForeground) {
        prefs.edit().putLong("last_report_date", lastReportDate).putInt("last_reported_version", lastReportedVersion)
                .putLong("last_time_to_report", lastTimeToReport).putLong("last_foreground", lastForeground).commit();
    }

    public void clearSdkVersions() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : getSdkVersions().keySet()) {
            editor.remove(SDK_VERSION_PREFIX + key);
        }
        editor.commit();
    }
}
