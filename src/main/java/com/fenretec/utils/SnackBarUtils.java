/*
 * Builds and shows Snackbars on a given view for errors, confirmations, permission prompts and
 * connectivity problems, each with one action button and an action text color. Every public show
 * method makes a Snackbar with a fixed duration and action label, sets the action color, then
 * hands it to the private show helper. That helper records the bar in a static weak reference
 * before showing it. hideSnackBar reads that reference and dismisses the most recently shown bar
 * if it is still reachable.
 */
package com.fenretec.utils;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.fenretec.R;

import java.lang.ref.WeakReference;

public class SnackBarUtils {
    /** The snackbar shown last, for hideSnackBar; held weakly, so that it keeps no screen alive. */
    private static WeakReference<Snackbar> shownSnackbar = new WeakReference<>(null);

    /**
     * The reference is replaced on every call, so hideSnackBar can only reach the newest bar;
     * older ones are left to time out or be closed by their action.
     */
    private static void show(Snackbar snackbar) {
        shownSnackbar = new WeakReference<>(snackbar);
        snackbar.show();
    }

    public static void showError(View rootView, String mMessage){
        // The empty listener is needed because Snackbar hides the action button when the listener
        // is null; with it, tapping OK just dismisses the bar.
        Snackbar snackbar =Snackbar.make(rootView, mMessage
                , Snackbar.LENGTH_LONG)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        // The color is resolved through the snackbar's own context, which comes from rootView.
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.progress_red));
        show(snackbar);
    }

    public static void showConfirmation(View rootView, String mMessage){
        // LENGTH_INDEFINITE keeps the bar up until OK is tapped or hideSnackBar runs.
        Snackbar snackbar =Snackbar.make(rootView, mMessage
                , Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.progress_red));
        show(snackbar);
    }

    /**
     * Same as the two-argument form, but the caller's listener runs when OK is tapped.
     */
    public static void showConfirmation(View rootView, String mMessage, View.OnClickListener buttonClickListener){
        Snackbar snackbar =Snackbar.make(rootView, mMessage
                , Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, buttonClickListener);
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.progress_red));
        show(snackbar);
    }

    public static void hideSnackBar(){
        // Null when nothing has been shown yet or the bar has been garbage collected, and then
        // nothing happens.
        Snackbar snackbar=shownSnackbar.get();
        if (snackbar != null) snackbar.dismiss();
    }

    /**
     * LENGTH_SHORT, so this bar closes on its own sooner than showError's long one.
     */
    public static void showConfirmationMessageOnly(View rootView, String mMessage){
        Snackbar snackbar =Snackbar.make(rootView, mMessage
                , Snackbar.LENGTH_SHORT)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.progress_red));
        show(snackbar);
    }

    public static void showNeverAskError(View rootView, String mMessage, View.OnClickListener buttonClickListener){
        Snackbar snackbar =Snackbar.make(rootView, mMessage
                , Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_settings, buttonClickListener);
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.progress_red));
        show(snackbar);
    }

    public static void showServerError(View rootView){
        // The message comes from a string resource rather than a caller string, and the action
        // uses the color_red_car resource instead of progress_red.
        Snackbar snackbar =Snackbar.make(rootView, R.string.msg_server_error_title
                , Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.color_red_car));
        show(snackbar);
    }

    public static void showNoInternet(View rootView, View.OnClickListener buttonClickListener){
        Snackbar snackbar =Snackbar.make(rootView, R.string.msg_no_internet_title
                , Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_try_again, buttonClickListener);
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.progress_red));
        show(snackbar);
    }

    public static void showServerError(View rootView, View.OnClickListener buttonClickListener){
        Snackbar snackbar =Snackbar.make(rootView, R.string.msg_server_error_title
                , Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_try_again, buttonClickListener);
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.getContext(),R.color.color_red_car));
        show(snackbar);
    }
}
