/*
 * Links AddTaskActivity's buttons to runtime permissions. Each WithCheck method runs its action at
 * once if all of its permissions are held; otherwise it requests them under its own request code.
 * onRequestPermissionsResult matches that code to resume the action once the permissions are
 * granted.
 */
package com.fenretec.feature.task;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AddTaskActivityPermissionsDispatcher {
    /**
     * Distinct request codes tell onRequestPermissionsResult which action to resume.
     */
    private static final int REQUEST_STORAGEPERMISSION = 2;
    private static final int REQUEST_GALLERYPERMISSIONCHECKWITHCHECK = 3;
    private static final String[] PERMISSION_STORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private AddTaskActivityPermissionsDispatcher() {
    }

    static void storagePermissionWithCheck(AddTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGEPERMISSION)) {
            target.storagePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGEPERMISSION, REQUEST_STORAGEPERMISSION);
        }
    }

    static void galleryPermissionCheckWithCheckWithCheck(AddTaskActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK)) {
            target.galleryPermissionCheckWithCheck();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GALLERYPERMISSIONCHECKWITHCHECK, REQUEST_GALLERYPERMISSIONCHECKWITHCHECK);
        }
    }

    /**
     * Codes other than the two below are ignored.
     */
    static void onRequestPermissionsResult(AddTaskActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGEPERMISSION:
            // A refused storage request ends here, with no message to the user.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.storagePermission();
            }
            break;
            case REQUEST_GALLERYPERMISSIONCHECKWITHCHECK:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.galleryPermissionCheckWithCheck();
            } else {
                // When the system will no longer show a rationale after a refusal, the refusal
                // counts as permanent and the settings prompt is shown instead of the plain error.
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
