/*
 * Native-facing entry point for permission checks and requests, taking the permissions as one
 * comma-separated string. checkForPermission answers synchronously using the activity captured at
 * construction. requestForPermission records this object as the static listener and adds a
 * headless PermissionFragment, whose result reaches native code through
 * OnPermissionRequesterCallback. Because the activity is fetched only once, a requester has to be
 * built after the activity exists.
 */
package com.meldelix.dst;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PermissionRequester {

  /**
   * Captured once in the constructor; both public methods call methods on it.
   */
  private Activity mActivity ;

  /**
   * Set by requestForPermission and read through instance(); it stays null until the first
   * request.
   */
  public static PermissionRequester mListner = null;
  /**
   * Implemented in native code; PermissionFragment calls it with the grant outcome and whether a
   * rationale should be shown.
   */
  public static native void OnPermissionRequesterCallback(boolean isGranted, boolean shouldShowRational);

  public static PermissionRequester instance(){
    return mListner;
  }

  public PermissionRequester() {
    mActivity = safedk_Cocos2dxHelper_getActivity();
  }

  public boolean checkForPermission(String reqd_perms) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Split without trimming, so "a, b" yields " b" with a leading space. The first permission
      // not granted returns false, and below API level M every call returns true.
      String[] req_perms = reqd_perms.split(",");
      for(String perm: req_perms) {
        if(mActivity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }
    return true;
  }

  public void requestForPermission(String reqd_perms) {
    mListner  = this;
    FragmentManager fm = mActivity.getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // Removing any earlier fragment in the same transaction keeps at most one fragment under this
    // tag.
    Fragment previous = fm.findFragmentByTag("permission_fragment");
    if (previous != null) {
      ft.remove(previous);
    }
    String[] req_perms = reqd_perms.split(",");
    // Each call replaces the fragment under that tag with a new one. Its onCreateView makes the
    // request.
    PermissionFragment pf = new PermissionFragment(req_perms);
    safedk_FragmentTransaction_add(ft, pf, "permission_fragment");
    // commit schedules the transaction, so the fragment's onCreateView, and with it the request,
    // runs later.
    ft.commit();
  }

  // SafeDK-instrumented bridge to Cocos2dxHelper.getActivity()
  public static Activity safedk_Cocos2dxHelper_getActivity() {
    Logger.d("Cocos2D|SafeDK: Call> Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
    // When the bridge is reported disabled, the constructor stores the generated empty Activity in
    // place of the real one.
    if (!DexBridge.isSDKEnabled("org.coco2dx")) {
      return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("org.coco2dx", "Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
    Activity activity = Cocos2dxHelper.getActivity();
    stats.stopMeasure("Lorg/cocos2dx/lib/Cocos2dxHelper;->getActivity()Landroid/app/Activity;");
    return activity;
  }

  // SafeDK-instrumented FragmentTransaction.add that skips a null fragment
  public static FragmentTransaction safedk_FragmentTransaction_add(FragmentTransaction transaction,
      Fragment fragment, String tag) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/FragmentTransaction;->add(Landroid/app/Fragment;Ljava/lang/String;)Landroid/app/FragmentTransaction;");
    // A null fragment leaves the transaction unchanged instead of being passed to add.
    if (fragment == null) {
      return transaction;
    }
    return transaction.add(fragment, tag);
  }
}
