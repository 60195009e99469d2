/*
 * Tests device identifiers, runtime permission requests and window-derived screen data under
 * Robolectric. Shadows replace the engine's native callbacks and append readable strings to a
 * shared static list, which is cleared before each test so every assertion sees only that test's
 * callbacks in call order. Permission requests are answered by reading the started request intent
 * and feeding back a result intent. Safe-area insets come from a display cutout dispatched to the
 * activity's decor view.
 */
package com.meldelix.dst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.ixberio.androidinfo.AndroidInfo;
import com.meldelix.newdst.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceTest.ShadowPermissionRequester.class, DeviceTest.ShadowAndroidInfo.class})
public class DeviceTest {
    // Static because the shadowed callbacks are static methods; entries keep the order the
    // callbacks fired.
    static final List<String> natives = new ArrayList<String>();

    @Implements(PermissionRequester.class)
    public static class ShadowPermissionRequester {
        @Implementation
        protected static void OnPermissionRequesterCallback(boolean granted, boolean rationale) {
            natives.add("permission " + granted + " " + rationale);
        }
    }

    @Implements(AndroidInfo.class)
    public static class ShadowAndroidInfo {
        @Implementation
        protected static void onOpenUdidGenerated() {
            natives.add("openudid");
        }
    }

    // Application context used to seed settings and reach system services.
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // The list is static and would otherwise carry entries over from earlier tests.
        natives.clear();
    }

    /** Both generations' ids: OpenUDID, ANDROID_ID, the MD5 id, carrier and connection. */
    @Test
    public void deviceIdsFromBothClasses() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Robolectric.buildActivity(Main.class).setup();
        DeviceID ids = new DeviceID();
        String udid = ids.DeviceID_OpenUDID();
        // The OpenUDID is expected to be 32 characters long.
        assertEquals(32, udid.length());
        // The W3i id is expected to be the OpenUDID itself.
        assertEquals(udid, ids.DeviceID_W3iId());
        // The Flurry id is the ANDROID_ID seeded above, unchanged.
        assertEquals("a1b2c3", ids.DeviceID_FlurryId());
        // without the phone-state permission the id falls back to ANDROID_ID
        assertEquals("3c086f596b4aee58e1d71b3626fefc87", ids.DeviceID_MillennialId());

        // AndroidInfo is exercised with a LoaderActivity running, just as DeviceID was exercised
        // with Main.
        Robolectric.buildActivity(LoaderActivity.class).setup();
        // With the phone-state permission granted, the device id "abc" is used instead of the
        // ANDROID_ID fallback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("abc");
        shadowOf(telephony).setNetworkOperatorName("Carrier X");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected WiMAX network is set up; the assertion below expects it to be reported as
        // "wifi".
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIMAX, 0, true, NetworkInfo.State.CONNECTED));
        AndroidInfo info = new AndroidInfo();
        info.AndroidInfo_SyncOpenUdid();
        // Syncing fires the OpenUDID callback exactly once.
        assertEquals(Arrays.asList("openudid"), natives);
        // Both classes yield the same OpenUDID, so the value is shared between them.
        assertEquals(udid, info.AndroidInfo_W3iId());
        assertEquals("a1b2c3", info.AndroidInfo_FlurryId());
        // Differs from the earlier Millennial id because the permission is granted and a telephony
        // device id is available.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.AndroidInfo_MillennialId());
        assertEquals("Carrier X", info.AndroidInfo_CarrierName());
        assertEquals("wifi", info.AndroidInfo_ConnectionType());
    }

    /** Check, then request through PermissionFragment; the system's answer goes to the engine. */
    @Test
    public void permissionsAreCheckedAndRequested() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        PermissionRequester requester = new PermissionRequester();
        // Permissions are passed as one comma-separated string.
        String both = Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO;
        // Neither permission has been granted yet, so the check fails.
        assertFalse(requester.checkForPermission(both));

        requester.requestForPermission(both);
        // A request registers the requester as the static instance that receives the result.
        assertSame(requester, PermissionRequester.instance());
        answer(main, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // Rationale is enabled only for audio, which leads to the "true" rationale flag when audio
        // is denied.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        requester.requestForPermission(both);
        answer(main, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // a dialog that is dismissed answers with no results
        requester.requestForPermission(both);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled result with no data yields "permission false false".
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("permission true false", "permission false true", "permission false false"), natives);

        // The check passes only once both listed permissions are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertTrue(requester.checkForPermission(both));
    }

    // Idles so the pending request intent is started, checks that the names keep the comma-list
    // order, and replies RESULT_OK with one result code per name in that same order.
    private static void answer(Activity activity, int camera, int audio) {
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), Arrays.asList(names));
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {camera, audio});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** The engine reads the safe area and full-screen state the activity took from its window. */
    @Test
    public void safeAreaAndFullScreenComeFromTheWindow() {
        // Only created so far, letting the full-screen flag be set on the window before start and
        // resume.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
        controller.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        controller.start().resume().visible();
        // Cutout with a 96-pixel top inset and a 48-pixel bottom inset; the bounding rect marks a
        // notch along the top edge.
        DisplayCutout notch = new DisplayCutout(Insets.of(0, 96, 0, 48), null, new Rect(400, 0, 680, 96), null, null);
        // Dispatching to the decor view is how the activity receives the cutout that DeviceUtils
        // later reads.
        controller.get().getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(notch).build());

        DeviceUtils utils = new DeviceUtils();
        assertEquals(96f, utils.DeviceUtils_GetSafeAreaInsetTop(), 0f);
        assertEquals(48f, utils.DeviceUtils_GetSafeAreaInsetBottom(), 0f);
        // True because FLAG_FULLSCREEN was added before the activity started.
        assertTrue(utils.DeviceUtils_IsFullScreenEnabled());
    }
}
