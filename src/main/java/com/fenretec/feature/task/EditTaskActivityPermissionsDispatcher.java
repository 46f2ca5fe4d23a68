/*
 * Gates the activity's PDF export and photo picking on runtime permissions. Each entry point runs
 * the activity's method at once when all of its permissions are held, and otherwise requests them
 * under its own request code. The activity forwards onRequestPermissionsResult here, and the
 * request code decides which method runs after a grant.
 */
package com.fenretec.feature.task;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EditTaskActivityPermissionsDispatcher {
  /**
   * The request codes link a permission result back to the action that asked for it, so the two
   * must differ.
   */
  private static final int REQUEST_STORAGEPERMISSIONCHECKWITHCHECK = 4;

  private static final int REQUEST_GALLERYPERMISSIONCHECKWITHCHECK = 5;

  private static final String[] PERMISSION_STORAGEPERMISSIONCHECKWITHCHECK = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private EditTaskActivityPermissionsDispatcher() {
  }

  static void storagePermissionCheckWithCheckWithCheck(EditTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGEPERMISSIONCHECKWITHCHECK)) {
      target.storagePermissionCheckWithCheck();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STORAGEPERMISSIONCHECKWITHCHECK, REQUEST_STORAGEPERMISSIONCHECKWITHCHECK);
    }
  }

  static void galleryPermissionCheckWithCheckWithCheck(EditTaskActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK)) {
      target.galleryPermissionCheckWithCheck();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK, REQUEST_GALLERYPERMISSIONCHECKWITHCHECK);
    }
  }

  static void onRequestPermissionsResult(EditTaskActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STORAGEPERMISSIONCHECKWITHCHECK:
      // verifyPermissions counts the request as granted only when every result is granted; a
      // denied storage request ends here without any message.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.storagePermissionCheckWithCheck();
      }
      break;
      case REQUEST_GALLERYPERMISSIONCHECKWITHCHECK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.galleryPermissionCheckWithCheck();
      } else {
        // A denial with no rationale to show is taken as never-ask-again and leads to the settings
        // prompt; otherwise the plain denial message is shown.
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
