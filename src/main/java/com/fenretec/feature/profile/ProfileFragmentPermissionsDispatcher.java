/*
 * Decides whether the photo picker may open now or must wait for a permission request, then routes
 * the request result back to ProfileFragment. The check either calls the picker directly or asks
 * for storage and camera together under request code 1. The result handler acts only on that code:
 * it opens the picker, or reports a permanent or an ordinary denial.
 */
package com.fenretec.feature.profile;

import permissions.dispatcher.PermissionUtils;

final class ProfileFragmentPermissionsDispatcher {
  private static final int REQUEST_GALLERYPERMISSIONCHECKWITHCHECK = 1;

  private static final String[] PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private ProfileFragmentPermissionsDispatcher() {
  }

  static void galleryPermissionCheckWithCheckWithCheck(ProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK)) {
      target.galleryPermissionCheckWithCheck();
    } else {
      target.requestPermissions(PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK, REQUEST_GALLERYPERMISSIONCHECKWITHCHECK);
    }
  }

  static void onRequestPermissionsResult(ProfileFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GALLERYPERMISSIONCHECKWITHCHECK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.galleryPermissionCheckWithCheck();
      } else {
        // After a denial, if the system would no longer show a rationale, the denial is treated as
        // "never ask again"; otherwise it is treated as an ordinary denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK)) {
          target.handleStoragePermissionPermanentDenial();
        } else {
          target.handleStoragePermissionDenial();
        }
      }
      break;
    default:
      break;
    }
  }
}
