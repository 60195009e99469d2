/*
 * A headless fragment asks for its permission list once, when its view is first created, and
 * reports the result through PermissionRequester's native callback. Below API level M, or with an
 * empty list, it reports success at once without asking.
 */
package com.meldelix.dst;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionFragment extends Fragment {
  public static final int PERMISSION_REQUEST_CODE = 1000;

  private String[] reqd_permissions = null;
  /**
   * Set after the first check, so a later onCreateView does not ask again.
   */
  private boolean mAskedPermission = false;

  public PermissionFragment () {
    super();
  }

  public PermissionFragment (String[] reqd_perms) {
    super();
    reqd_permissions = reqd_perms;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    if(this != null) {
      checkForPermissions();
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  public void checkForPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mAskedPermission) {
      ArrayList<String> requiredPermissions = new ArrayList<>();
      // A null list returns here with no callback and without setting mAskedPermission, so the
      // next onCreateView checks again.
      if ( reqd_permissions == null ) return;
      for (String perm: reqd_permissions) {
        requiredPermissions.add(perm);
      }
      if(requiredPermissions.size() > 0) {
        String[] permArr = new String[requiredPermissions.size()];
        permArr = requiredPermissions.toArray(permArr);
        if(this != null) {
          // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
          requestPermissions(permArr, PERMISSION_REQUEST_CODE);
        }
      }
      else {
        PermissionRequester.OnPermissionRequesterCallback(true, false);
      }
    } else {
      PermissionRequester.OnPermissionRequesterCallback(true, false);
    }
    mAskedPermission = true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if(requestCode == PERMISSION_REQUEST_CODE) {
      // res starts false when the result array is empty. For example, results [granted, denied]
      // give res false, and pr comes from the second permission's rationale check.
      boolean res = grantResults.length > 0, pr = false;
      short index = 0;
      for (int r: grantResults) {
        // The first denial stops the scan and reports whether a rationale should be shown for
        // that permission.
        if( r != PackageManager.PERMISSION_GRANTED ) {
          res = false;
          pr = this.shouldShowRequestPermissionRationale(permissions[index]);
          break;
        }
        ++index;
      }
      PermissionRequester.OnPermissionRequesterCallback(res, pr);
      if(this == null) return;
    }
    // Results under other request codes, and this one after it has been reported, are passed on to
    // the base class.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
