/*
 * Sets the active network to null on the shadow ConnectivityManager, so the app sees no connection
 * and no server is needed. A login tap with filled fields must show an AlertDialog with the Wi-Fi
 * or cellular message. MainActivity, started without signing in, must show the no-internet text
 * inside progressLayout and hide swipeRefreshLayout.
 */
package com.fenretec.feature.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenretec.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Without a network the screens send nothing and say so. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void signInShowsNoInternetDialogAndDashboardItsNoInternetState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Runs the posted click work so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.strAlertWifiOrCellularTurnedOn),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View state = main.findViewById(R.id.progressLayout);
        ArrayList<View> found = new ArrayList<>();
        // found.get(0) throws if no view shows the text, so this also checks that the text is
        // present.
        state.findViewsWithText(found, main.getString(R.string.alertNoInternetConnection), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }
}
