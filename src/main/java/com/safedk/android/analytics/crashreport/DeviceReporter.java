/*
 * Decides on each run whether this device must be reported for today, for this month, or as the
 * first report since a newer app version, using the last report date and version stored in
 * PreferencesHelper. Before comparing, the current time is moved back by a per-user offset of up
 * to one day derived from the user id. The new report state is saved before the network call. The
 * JSON built by buildReport is then POSTed to baseUrl plus the devices path plus the device id,
 * and the saved state is rolled back to the earlier values when the post fails. Any Throwable
 * escaping run goes to ExceptionReporter.
 */
package com.safedk.android.analytics.crashreport;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DeviceData;
import com.safedk.android.network.ConnectionWrapper;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.PreferencesHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SafeDK devices activity functionality
 */
public class DeviceReporter implements Runnable
{
    private final static String TAG = "SafeDKDevices";

    /**
     * The full request URL is baseUrl + REPORT_PATH + "/" + deviceId, built in postJson.
     */
    private final static String REPORT_PATH = "/api/v1/reports/devices";
    private final static String APP_KEY = "app";
    private final static String VERSION_KEY = "version";
    private final static String VERSION_NAME_KEY = "versionName";
    private final static String DAY_KEY = "day";
    private final static String REPORT_DAY_KEY = "report_day";
    private final static String REPORT_MONTH_KEY = "report_month";
    private final static String REPORT_EVER_KEY = "report_ever";
    private final static String USER_ID_KEY = "user_id";
    private final static String DEBUG_KEY = "debug";
    private final static String DEACTIVATED_TOGGLES_KEY = "deactivatedToggles";
    private final static String AUDIENCE_KEY = "audience";
    private final static String TESTING_KEY = "testing";
    private final static String FROM_STORE_KEY = "from_store";
    private final static String FOREGROUND_DATES_KEY = "foreground_dates";
    private final static String SDK_VERSIONS_KEY = "sdk_versions";

    /**
     * All report inputs are fixed at construction; run reads them and reads or writes only the
     * mutable report state in prefs.
     */
    private final String baseUrl;
    private final String deviceId;
    private final int versionCode;
    private final String versionName;
    private final boolean debug;
    private final boolean fromStore;
    private final String userId;
    private final PreferencesHelper prefs;
    private final boolean testing;
    private final boolean foreground;

    public DeviceReporter(String baseUrl, String deviceId,
                          int versionCode, String versionName,
                          boolean debug, String userId,
                          PreferencesHelper prefs, boolean testing, boolean fromStore, boolean foreground)
    {
        this.baseUrl = baseUrl;
        this.deviceId = deviceId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.debug = debug;
        this.fromStore = fromStore;
        this.userId = userId;
        this.prefs = prefs;
        this.testing = testing;
        this.foreground = foreground;
    }

    @Override
    public void run() {
        try
        {
            StartTimeStats.getInstance().markSdkActive("com.safedk");

            long lastReportedDateMillis = prefs.getLastReportDate();

            // hashOffset gives seconds between -86399 and 0, scaled here to milliseconds. For
            // example, an offset of -3600 makes a run at 00:30 count as 23:30 of the previous day,
            // so each user's day boundary falls at its own time.
            long currentDateMillis = System.currentTimeMillis() + hashOffset(userId) * 1000L;
            int currentVersionCode = prefs.getLastReportedVersion();


            // With daily reports disabled, reportDay is always false, but month and ever reports
            // can still trigger a send.
            boolean reportDay = !SafeDK.getInstance().isDailyReportDisabled() && !isSameDay(currentDateMillis, lastReportedDateMillis);
            boolean reportMonth = !isSameMonth(currentDateMillis, lastReportedDateMillis);
            // A stored date of 0 means no report was ever saved. A version code raised from, say,
            // 41 to 42 also sets reportEver.
            boolean reportEver = lastReportedDateMillis == 0 || versionCode > currentVersionCode;

            long previousLastTimeToReport = prefs.getLastTimeToReport();
            // Kept unchanged for the rollback, because previousLastTimeToReport may be zeroed
            // below.
            long storedLastTimeToReport = previousLastTimeToReport;
            long previousLastForeground = prefs.getLastForeground();

            Map<String, String> sdkVersionsMap = prefs.getSdkVersions();

            // Returning here leaves every stored preference untouched.
            if (!reportDay && !reportMonth && !reportEver )
            {
                //No need for report today and this month and ever
                return;
            }

            if (reportDay) {
                Logger.d(TAG, "Device active for the 1st time today. Reporting.");
            }
            if (reportMonth) {
                Logger.d(TAG, "Device active for the 1st time this month. Reporting.");
            }
            if (reportEver) {
                Logger.d(TAG, "First time ever device is active for this version. Reporting.");
            }

            // lastTimeToReport is never reassigned, so each save below clears the stored
            // last-time-to-report; todayIsForeground stays 0 unless this run is in the foreground.
            long lastTimeToReport = 0;
            long todayIsForeground = 0;

            if (foreground) {
                // On the same day the stored date is not sent again next to today's date.
                if (isSameDay(previousLastTimeToReport, currentDateMillis)) {
                    previousLastTimeToReport = 0;
                    Logger.d(TAG, "lastTimeToReport and today isForeground to report are the same. Drop last time to report");
                }
                todayIsForeground = currentDateMillis;
            }

            // Saved before sending; on failure the branch below restores the four values read at
            // the start of run.
            prefs.saveReportState(currentDateMillis, versionCode, lastTimeToReport, todayIsForeground);


            if (sendReport(reportDay, reportMonth, reportEver, previousLastTimeToReport, foreground, sdkVersionsMap))
            {
                Logger.d(TAG, "Successfully reported");

                // SDK versions are cleared only after a successful send and only when some were
                // pending, so failed sends keep them for the next report.
                if (sdkVersionsMap.size() > 0) {
                    prefs.clearSdkVersions();
                }

            }
            else
            {
                Logger.d(TAG, "Failed to reportDevice activity to server. Try again next time. Rolling back SharedPreferences");

                prefs.saveReportState(lastReportedDateMillis, currentVersionCode, storedLastTimeToReport, previousLastForeground);

            }
        }catch (Throwable e){
            // This also catches a null userId, whose hashCode call in hashOffset throws before any
            // state is saved.
            new ExceptionReporter().reportException(e);
        }
    }

    /**
     * Compares year and day of year in the default time zone. For example, Dec 31 and Jan 1 differ
     * in year. A stored date of 0 resolves to 1970, so it never matches a current date.
     */
    public static boolean isSameDay(long date1, long date2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(new Date(date1));
        cal2.setTime(new Date(date2));

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)&&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static long hashOffset(String str){

        // Java's % keeps the sign of the dividend, so the add-and-mod-again keeps the result in
        // 0..86399. For example, hashCode -5 gives -5, then 86395, then 86395, and the method
        // returns -86395.
        long hash = ((long)str.hashCode() % 86400 + 86400) % 86400;

        Logger.d(TAG, "Randomized time interval in seconds: " + hash );
        return hash * -1;
    }

    /**
     * Same calendar comparison as isSameDay but on month and year, so March of two different years
     * counts as different months.
     */
    private boolean isSameMonth(long date1, long date2)
    {
        Calendar cal1 = Calendar.getInstance( );
        cal1.setTime( new Date(date1) );

        Calendar cal2 = Calendar.getInstance( );
        cal2.setTime( new Date(date2) );

        return ( cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) );
    }

    /**
     * Returns true only when postJson got an HTTP status below 300. A report whose building failed
     * is still posted.
     */
    private boolean sendReport(boolean reportDay, boolean reportMonth,
                               boolean reportEver, long previousLastTimeToReport,
                               boolean foreground, Map<String, String> sdkVersionsMap)
    {
        JSONObject data = buildReport(reportDay, reportMonth, reportEver, previousLastTimeToReport, foreground, sdkVersionsMap);
        return postJson(data.toString());
    }



    private boolean postJson(String data)
    {
        HttpURLConnection urlConnection = null;
        try
        {
            String reportUrl = baseUrl + REPORT_PATH + "/" + deviceId;
            URL url = new URL(reportUrl);


            Logger.d(TAG, "data to report: " +data.toString());


            urlConnection = (HttpURLConnection) url.openConnection();
            ConnectionWrapper connection = new ConnectionWrapper(urlConnection);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Content-Length is taken from the UTF-8 byte count, not the character count, so
            // multi-byte characters are counted correctly.
            connection.setRequestProperty("Content-Length", "" + data.getBytes("UTF-8").length);

            connection.setDoOutput(true);

            OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
            try {
                osw.write(data);
                osw.flush();
            } finally {
                // Closed in finally so the stream is released even when write or flush throws.
                osw.close();
            }

            // Any status below 300 (1xx or 2xx) counts as success; 3xx and above make run roll
            // back.
            return connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE;
        }
        catch(MalformedURLException e)
        {
            Logger.e(TAG, "Failed to reportDevice device", e);
        }
        catch(ProtocolException e)
        {
            Logger.e(TAG, "Failed to reportDevice device", e);
        }
        catch(IOException e)
        {
            Logger.e(TAG, "Failed to reportDevice device", e);
        }
        catch(Throwable e)
        {
            Logger.e(TAG, "Failed to reportDevice device", e);
            new ExceptionReporter().reportException(e);
        }
        finally
        {
            // Disconnect runs on every path once the connection was opened, including success.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return false;
    }

    private JSONObject buildReport(boolean reportDay, boolean reportMonth,
                                   boolean reportEver, long previousLastTimeToReport,
                                   boolean todayIsForeground, Map<String, String> sdkVersionsMap)
    {
        // On a JSONException the partly filled app object is never added, so the returned object
        // may be empty yet still gets posted.
        JSONObject data = new JSONObject();
        try
        {
            DeviceData deviceData = SafeDK.getInstance().getDeviceData();
            JSONObject app = new JSONObject();
            if(debug)
            {
                app.put(DEBUG_KEY, debug);
            }
            app.put(VERSION_KEY, versionCode);
            app.put(VERSION_NAME_KEY, versionName);

            // The day label uses the unshifted clock, not the offset time run used for its
            // decisions.
            String day = formatDate(System.currentTimeMillis());
            app.put(DAY_KEY, day);
            app.put(USER_ID_KEY, userId);
            app.put(TESTING_KEY, testing);
            app.put(AUDIENCE_KEY,deviceData.getAudience());
            app.put(FROM_STORE_KEY, fromStore);
            app.put(SDK_VERSIONS_KEY, com.safedk.android.utils.JsonUtils.toJson(sdkVersionsMap));
            app.put(DEACTIVATED_TOGGLES_KEY,SafeDK.getInstance().getDeactivatedToggles());

            // report_day is always written; report_month and report_ever appear only when true.
            app.put(REPORT_DAY_KEY, reportDay);
            if (reportMonth) {
                app.put(REPORT_MONTH_KEY, reportMonth);
            }
            if (reportEver) {
                app.put(REPORT_EVER_KEY, reportEver);
            }
            // Today comes first, then the earlier date. For example, a foreground run with an
            // earlier stored date from yesterday sends [today, yesterday]; run zeroed a same-day
            // stored date, so that case sends only today.
            if (todayIsForeground ||(previousLastTimeToReport != 0) ) {
                List<String > foregroundDates = new ArrayList<>();
                if (todayIsForeground) {
                    foregroundDates.add(day);
                }
                if (previousLastTimeToReport != 0) {
                    foregroundDates.add(formatDate(previousLastTimeToReport));
                }
                app.put(FOREGROUND_DATES_KEY, new JSONArray(foregroundDates));
            }
            data.put(APP_KEY, app);
        }
        catch (JSONException e)
        {
            Logger.e(TAG, "Failed to build data for device reportDevice", e);
        }

        return data;
    }

    private String formatDate(long timeInMillis) {
        // A new formatter on each call uses the default time zone; Locale.ENGLISH keeps the digits
        // ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date(timeInMillis);
        return sdf.format(date);
    }
}
