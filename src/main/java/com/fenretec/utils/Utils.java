/*
 * Stateless static helpers. Each takes the context or activity it needs and keeps nothing between
 * calls.
 */
package com.fenretec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenretec.R;

/**
 * Small helpers that the screens share: connectivity, the no-internet dialog, e-mail check,
 * toasts, the keyboard and the app's settings page.
 */
public class Utils {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, no active network and a network that isn't connected all
        // count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void displayNoInternetDialog(Context context) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.msg_no_internet_title)
                .setMessage(R.string.strAlertWifiOrCellularTurnedOn)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static boolean isValidEmail(String email) {
        // Uses Android's built-in e-mail pattern. The whole string has to match, so surrounding
        // spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void displayToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
