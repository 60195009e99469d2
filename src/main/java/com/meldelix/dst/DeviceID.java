/*
 * Supplies identifiers for the host game: an OpenUDID value, the platform's Secure ANDROID_ID, and
 * an MD5 hex digest of the telephony device ID or, failing that, of ANDROID_ID. The activity and
 * the OpenUDID manager are reached only through the static bridge methods at the end, which log
 * each call, time the real call, and return a generated empty object or false when the bridged
 * library is reported disabled. Construction attempts one sync, and DeviceID_OpenUDID attempts it
 * again on each call until the manager reports itself initialized.
 */
package com.meldelix.dst;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxHelper;

public class DeviceID {

  public DeviceID() {
    // Syncs on construction; DeviceID_SyncOpenUdid skips the sync when the manager is already
    // initialized or no activity is available yet.
    DeviceID_SyncOpenUdid();
  }

  public String DeviceID_OpenUDID() {
    String rv = null;

    // While the manager is not initialized, this call only triggers a sync and returns null; the
    // value comes on a later call, once initialization has been reported.
    if (!safedk_OpenUDID_manager_isInitialized()) {
      // Sync the open udid for the first time
      DeviceID_SyncOpenUdid();
    } else {
      rv = safedk_OpenUDID_manager_getOpenUDID();
    }

    return rv;
  }

  public String DeviceID_FlurryId() {
    if (safedk_Cocos2dxHelper_getActivity() == null) {
      return null;
    }
    // The activity is fetched again through the bridge here rather than reused from the null check
    // above.
    return Settings.Secure.getString(safedk_Cocos2dxHelper_getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public String DeviceID_W3iId() {
    // Unlike DeviceID_OpenUDID, this reads the value without checking for or triggering
    // initialization.
    return safedk_OpenUDID_manager_getOpenUDID();
  }

  public String DeviceID_MillennialId() {
    String rv = null;

    if (safedk_Cocos2dxHelper_getActivity() != null) {
      String deviceID = null;
      // getSystemService may return null, hence the check before the device ID is read.
      TelephonyManager tm = (TelephonyManager) safedk_Cocos2dxHelper_getActivity().getSystemService(Context.TELEPHONY_SERVICE);

      if (tm != null) {
        try {
          // Reading the device ID needs a phone-state permission; without it a SecurityException
          // is thrown and logged, and the ANDROID_ID fallback below is used.
          deviceID = tm.getDeviceId();
        } catch (SecurityException ex) {
          ex.printStackTrace();
        }
      }

      // Falls back to ANDROID_ID when the telephony ID is null or empty.
      if (deviceID == null || deviceID.length() == 0) {
        deviceID = Settings.Secure.getString(safedk_Cocos2dxHelper_getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
      }

      // An empty fallback becomes null, so the hash step is skipped and the method returns null.
      if (deviceID != null && deviceID.length() == 0) {
        deviceID = null;
      }

      // Hash the user ID
      if (deviceID != null) {
        // Only the MD5 hex digest is returned from this method, not the raw identifier.
        deviceID = DeviceID.hashUserIdMD5(deviceID);
        rv = deviceID;
      }
    }

    return rv;
  }

  public void DeviceID_SyncOpenUdid() {
    // Both guards are needed: an initialized manager is not synced again, and sync needs a
    // context, so nothing happens before the activity exists.
    if (!safedk_OpenUDID_manager_isInitialized() && safedk_Cocos2dxHelper_getActivity() != null) {
      safedk_OpenUDID_manager_sync(safedk_Cocos2dxHelper_getActivity());
    }
  }

  /**
   * Returns null for null input or when no MD5 implementation is available; otherwise it returns
   * 32 lowercase hex characters for the 16 digest bytes.
   */
  public static String hashUserIdMD5(String aUserId) {
      String rv       = null;
      byte[] hashVal  = null;

      try {
          if (aUserId != null) {
              MessageDigest algorithm = MessageDigest.getInstance("MD5");

              synchronized (algorithm) {
                  hashVal = algorithm.digest(aUserId.getBytes());
              }

              if (hashVal != null) {
                  StringBuilder strHex = new StringBuilder();

                  for (byte b : hashVal) {
                      // Masking with 0xFF treats the byte as unsigned, so byte -1 gives "ff"
                      // rather than "ffffffff"; byte 0x0a gives "a", which is padded to "0a" below
                      // so that every byte maps to exactly two characters.
                      String h = Integer.toHexString(0xFF & b);

                      if (h.length() == 1) {
                          h = "0" + h;
                      }

                      strHex.append(h);
                  }

                  rv = strHex.toString();
              }
          }
      } catch (NoSuchAlgorithmException ex) {
      }

      return rv;
  }

  // SafeDK-instrumented bridge to Cocos2dxHelper.getActivity()
  public static Activity safedk_Cocos2dxHelper_getActivity() {
    Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
    // If the bridged library is reported disabled, a generated empty Activity is returned instead
    // of calling the library; otherwise only the real call is bracketed by the start and stop
    // measurements.
    if (!DexBridge.isSDKEnabled("org.coco2dx")) {
      return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
    Activity activity = Cocos2dxHelper.getActivity();
    stats.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
    return activity;
  }

  // SafeDK-instrumented bridge to OpenUDID_manager.getOpenUDID()
  public static String safedk_OpenUDID_manager_getOpenUDID() {
    Logger.d("OpenUDID|SafeDK: Call> Lorg/OpenUDID/OpenUDID_manager;->getOpenUDID()Ljava/lang/String;");
    // When disabled, callers get the object built by generateEmptyObject rather than the library's
    // value, so DeviceID_W3iId may return it.
    if (!DexBridge.isSDKEnabled("org.OpenUDID")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("org.OpenUDID", "Lorg/OpenUDID/OpenUDID_manager;->getOpenUDID()Ljava/lang/String;");
    String openUDID = OpenUDID_manager.getOpenUDID();
    stats.stopMeasure("Lorg/OpenUDID/OpenUDID_manager;->getOpenUDID()Ljava/lang/String;");
    return openUDID;
  }

  // SafeDK-instrumented bridge to OpenUDID_manager.isInitialized()
  public static boolean safedk_OpenUDID_manager_isInitialized() {
    Logger.d("OpenUDID|SafeDK: Call> Lorg/OpenUDID/OpenUDID_manager;->isInitialized()Z");
    if (!DexBridge.isSDKEnabled("org.OpenUDID")) {
      // Returning false while the library is disabled makes DeviceID_OpenUDID attempt a sync on
      // every call, and the sync bridge also returns early in that state.
      return false;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("org.OpenUDID", "Lorg/OpenUDID/OpenUDID_manager;->isInitialized()Z");
    boolean initialized = OpenUDID_manager.isInitialized();
    stats.stopMeasure("Lorg/OpenUDID/OpenUDID_manager;->isInitialized()Z");
    return initialized;
  }

  // SafeDK-instrumented bridge to OpenUDID_manager.sync(Context)
  public static void safedk_OpenUDID_manager_sync(Context context) {
    Logger.d("OpenUDID|SafeDK: Call> Lorg/OpenUDID/OpenUDID_manager;->sync(Landroid/content/Context;)V");
    if (!DexBridge.isSDKEnabled("org.OpenUDID")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("org.OpenUDID", "Lorg/OpenUDID/OpenUDID_manager;->sync(Landroid/content/Context;)V");
    OpenUDID_manager.sync(context);
    stats.stopMeasure("Lorg/OpenUDID/OpenUDID_manager;->sync(Landroid/content/Context;)V");
  }
}
