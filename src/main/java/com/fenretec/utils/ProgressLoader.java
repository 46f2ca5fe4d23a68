/*
 * One shared instance holds at most one ProgressDialog. Showing a new dialog first dismisses the
 * previous one, and dismissing clears the reference whether or not the dialog was still showing.
 */
package com.fenretec.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one modal "please wait" dialog that a screen shows while its request runs.
 */
public class ProgressLoader {

    private static final ProgressLoader INSTANCE = new ProgressLoader();
    private ProgressDialog progressDialog;

    public static ProgressLoader getInstance() {
        return INSTANCE;
    }

    public void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so back and taps outside don't close it; only dismissProgressDialog
        // does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
