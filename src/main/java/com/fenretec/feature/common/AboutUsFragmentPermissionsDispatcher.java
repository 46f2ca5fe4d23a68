/*
 * Runs AboutUsFragment.locationPermissionCheck only when fine and coarse location are both
 * granted. When either is missing it asks for both, and it sorts a refusal into an ordinary or a
 * permanent denial.
 */
package com.fenretec.feature.common;

import permissions.dispatcher.PermissionUtils;

final class AboutUsFragmentPermissionsDispatcher {
  private static final int REQUEST_LOCATIONPERMISSIONCHECK = 0;

  private static final String[] PERMISSION_LOCATIONPERMISSIONCHECK = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private AboutUsFragmentPermissionsDispatcher() {
  }

  /**
   * If either permission is missing, the fragment asks for both under request code 0, so the
   * answer must later be passed to onRequestPermissionsResult to continue the flow.
   */
  static void locationPermissionCheckWithCheck(AboutUsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LOCATIONPERMISSIONCHECK)) {
      target.locationPermissionCheck();
    } else {
      target.requestPermissions(PERMISSION_LOCATIONPERMISSIONCHECK, REQUEST_LOCATIONPERMISSIONCHECK);
    }
  }

  static void onRequestPermissionsResult(AboutUsFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOCATIONPERMISSIONCHECK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.locationPermissionCheck();
      } else {
        // A refusal with no rationale to show is handled as a permanent denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONPERMISSIONCHECK)) {
          target.handleLocationPermissionPermanentDenial();
        } else {
          target.handleLocationPermissionDenial();
        }
      }
      break;
      default:
      break;
    }
  }
}
