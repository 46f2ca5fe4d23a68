/*
 * Starts LoginActivity without a server or a signed-in user, checks that the email and password
 * fields are shown, and taps login with both empty. After the main looper idles, the latest toast
 * must ask for the email, so the email check runs first.
 */
package com.fenretec.feature.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.fenretec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsFormAndRefusesEmptyEmail() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.edtEmail);
        assertTrue(email.isShown());
        assertTrue(activity.findViewById(R.id.edtPassword).isShown());
        ((Button) activity.findViewById(R.id.btnLogin)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
    }
}
