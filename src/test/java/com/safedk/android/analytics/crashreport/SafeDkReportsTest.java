/*
 * Tests DeviceReporter and CrashReportBuilder. A local HttpServer on a free port records each
 * request's method and path, along with its JSON body, and answers with the status held in answer.
 * reporter() points a DeviceReporter at that server, and PreferencesHelper presets and reads the
 * saved report state. The crash test builds exception chains by hand and checks which SDK a crash
 * is charged to and what the report holds.
 */
package com.safedk.android.analytics.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.PreferencesHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SafeDkReportsTest {
    private static final String USER = "user-7";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private final List<String> paths = new ArrayList<String>();
    private final List<JSONObject> bodies = new ArrayList<JSONObject>();
    /**
     * answer is volatile because the server's thread reads it while the test thread sets it, as to
     * 500.
     */
    private volatile int answer = 200;
    private PreferencesHelper prefs;

    @Before
    public void setUp() throws IOException {
        SafeDK.start(context);
        prefs = new PreferencesHelper(context);
        // SafeDK's report server, on this machine
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                try {
                    // A body that is not JSON raises IOException before the path is recorded, so
                    // bodies and paths stay index-aligned.
                    bodies.add(new JSONObject(body.toString("UTF-8")));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                // A length of -1 tells the server the response has no body.
                exchange.sendResponseHeaders(answer, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DeviceReporter reporter(int versionCode, boolean foreground) {
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return new DeviceReporter(baseUrl, "device-1", versionCode, "1.0", false, USER, prefs, false, true, foreground);
    }

    private static String day(long millis) {
        // Formats a date in the default time zone, matching the day strings expected in
        // foreground_dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(millis);
    }

    @Test
    public void firstRunPostsTheDeviceReportAndSavesTheState() throws Exception {
        // The "sdk_version:" key is written straight into the SafeDKPreferences file so the report
        // picks it up as sdk_versions.com.mopub.
        context.getSharedPreferences("SafeDKPreferences", 0).edit().putString("sdk_version:com.mopub", "4.0").commit();
        long before = System.currentTimeMillis();
        reporter(12, true).run();
        long after = System.currentTimeMillis();

        assertEquals("[POST /api/v1/reports/devices/device-1]", paths.toString());
        JSONObject app = bodies.get(0).getJSONObject("app");
        assertEquals(12, app.getInt("version"));
        assertEquals(USER, app.getString("user_id"));
        assertTrue(app.getBoolean("report_day") && app.getBoolean("report_month") && app.getBoolean("report_ever"));
        assertEquals("4.0", app.getJSONObject("sdk_versions").getString("com.mopub"));
        assertEquals(new JSONArray().put(day(after)).toString(), app.getJSONArray("foreground_dates").toString());

        // the per-user shift is in seconds, up to a day
        long shift = DeviceReporter.hashOffset(USER) * 1000L;
        assertTrue(shift < -600000);
        // The saved report date is the real clock during the run plus that shift.
        assertTrue(prefs.getLastReportDate() >= before + shift && prefs.getLastReportDate() <= after + shift);
        assertEquals(12, prefs.getLastReportedVersion());
        assertEquals(prefs.getLastReportDate(), prefs.getLastForeground());
        // After a successful report, the pending SDK versions are cleared.
        assertTrue(prefs.getSdkVersions().isEmpty());

        // A second run on the same day with the same version sends nothing.
        reporter(12, true).run();
        assertEquals(1, paths.size());
    }

    @Test
    public void refusedReportRollsTheStateBackAndKeepsTheSdkVersions() {
        context.getSharedPreferences("SafeDKPreferences", 0).edit().putString("sdk_version:com.mopub", "4.0").commit();
        // 40 days is 40 × 24 × 3600 × 1000 = 3,456,000,000 ms. That exceeds the int limit of
        // 2,147,483,647, hence the long literal 40L.
        long lastMonth = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        prefs.saveReportState(lastMonth, 11, 0, lastMonth);
        answer = 500;
        // The server refuses with 500, so the state saved before the run must survive unchanged,
        // and the SDK versions are kept for the next attempt.
        reporter(12, false).run();

        assertEquals(1, paths.size());
        assertEquals(lastMonth, prefs.getLastReportDate());
        assertEquals(11, prefs.getLastReportedVersion());
        assertEquals(lastMonth, prefs.getLastForeground());
        assertEquals("4.0", prefs.getSdkVersions().get("com.mopub"));
    }

    @Test
    public void anEarlierForegroundDateOnTheSameDayOfAnotherMonthIsStillSent() throws Exception {
        Calendar earlier = Calendar.getInstance();
        // The earlier date is the shifted clock moved back one year, so it falls on the same
        // calendar day as today. Both dates are still sent, with the earlier one second.
        earlier.setTimeInMillis(System.currentTimeMillis() + DeviceReporter.hashOffset(USER) * 1000L);
        earlier.add(Calendar.YEAR, -1);
        prefs.saveReportState(earlier.getTimeInMillis(), 12, earlier.getTimeInMillis(), 0);
        reporter(12, true).run();

        JSONArray dates = bodies.get(0).getJSONObject("app").getJSONArray("foreground_dates");
        assertEquals(2, dates.length());
        assertEquals(day(earlier.getTimeInMillis()), dates.getString(1));
    }

    @Test
    public void crashReportNamesTheSdkOfTheInnermostCause() throws Exception {
        // An anonymous subclass that overrides nothing is enough to call the builder's methods.
        CrashReportBuilder builder = new CrashReportBuilder() {
        };
        IllegalStateException cause = new IllegalStateException("bad state");
        // The cause's trace runs through a JDK frame, then a com.safedk.android internal frame,
        // then MoPubView. The outer crash has only an app frame, so the innermost cause decides
        // which SDK is found.
        cause.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("java.util.ArrayList", "get", "ArrayList.java", 1),
                new StackTraceElement("com.safedk.android.internal.special.SpecialClass", "run", "x.java", 2),
                new StackTraceElement("com.mopub.mobileads.MoPubView", "loadAd", "MoPubView.java", 3)});
        RuntimeException crash = new RuntimeException("wrapped", cause);
        crash.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("com.meldelix.newdst.Main", "onCreate", "Main.java", 4)});

        StackFrameInfo frame = builder.findSdkFrame(crash);
        assertEquals("com.mopub", frame.getSdkPackage());
        assertEquals("MoPubView.java", frame.getStackTraceElement().getFileName());

        JSONObject report = builder.buildReport(crash, frame);
        assertEquals("com.mopub", report.getString("SDK"));
        // CAUSE is the cause's class followed by the chosen frame as class.method(file:line).
        assertEquals("class java.lang.IllegalStateException: com.mopub.mobileads.MoPubView.loadAd(MoPubView.java:3)",
                report.getString("CAUSE"));
        assertTrue(report.getString("STACK_TRACE").startsWith("wrapped\n"));
        assertEquals(SafeDK.getInstance().getUserId(), report.getJSONObject("metaData").getString("userId"));
        assertEquals(context.getPackageName(), report.getString("PACKAGE_NAME"));
        // SDK_UID is not simply the package name com.mopub.
        assertFalse(report.getString("SDK_UID").equals("com.mopub"));
        // array fields of Build are written as JSON arrays
        JSONArray abis = report.getJSONObject("BUILD").getJSONArray("SUPPORTED_ABIS");
        assertEquals(Build.SUPPORTED_ABIS.length, abis.length());
        assertEquals(Build.SUPPORTED_ABIS[0], abis.getString(0));

        // a crash in the app's own code is the app's
        RuntimeException own = new RuntimeException("own");
        own.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("java.lang.Thread", "run", "Thread.java", 5),
                new StackTraceElement("com.meldelix.newdst.Main", "onCreate", "Main.java", 6)});
        // A trace with only java.lang and app frames is charged to the application through
        // APPLICATION_MARKER.
        assertEquals(CrashReportBuilder.APPLICATION_MARKER, builder.findSdkFrame(own).getSdkPackage());
    }
}
