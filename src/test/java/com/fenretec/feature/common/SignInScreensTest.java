/*
 * Drives registration, sign-in and forgot-password screens against the server that TestSupport
 * starts once per class. Local checks are settled with idleMainLooper and read as snackbar or
 * toast text. Server replies are polled with waitFor on the snackbar text. registerUser returns
 * the email of an account that already exists, which the assertions expect to have password
 * secret1, name Ann Lee and mobile 555123. newEmail returns an address the server does not know.
 */
package com.fenretec.feature.common;

import static com.fenretec.TestSupport.clickSnackbarAction;
import static com.fenretec.TestSupport.newEmail;
import static com.fenretec.TestSupport.registerUser;
import static com.fenretec.TestSupport.assertSnackbar;
import static com.fenretec.TestSupport.snackbarText;
import static com.fenretec.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.fenretec.utils.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in, register and forgot password, through their screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void registerThenOkOpensLogin() throws Exception {
        final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        String email = newEmail();
        type(activity, R.id.edtName, "Ann");
        type(activity, R.id.edtLastName, "Lee");
        type(activity, R.id.edtMobile, "555123");
        type(activity, R.id.edtEmail, email);
        type(activity, R.id.edtPassword, "secret1");
        type(activity, R.id.edtConfirmPassword, "secret1");
        activity.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "Registration succesful".equals(snackbarText(activity)));
        clickSnackbarAction(activity);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Confirms on the server that the new account accepts its password.
        assertTrue(TestSupport.post("login.php", "email", email, "password", "secret1").contains("\"status\":true"));
    }

    @Test
    public void registerChecksFieldsInOrderAndServerRefusesTakenEmail() throws Exception {
        final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // With every field empty the first error is about the first name.
        activity.findViewById(R.id.btnRegister).performClick();
        ShadowLooper.idleMainLooper();
        assertSnackbar(activity, "Please enter first name");
        clickSnackbarAction(activity);
        type(activity, R.id.edtName, "Ann");
        type(activity, R.id.edtLastName, "Lee");
        type(activity, R.id.edtMobile, "555123");
        // An address already registered passes the local checks, so the last attempt ends with the
        // server's refusal.
        type(activity, R.id.edtEmail, registerUser());
        activity.findViewById(R.id.btnRegister).performClick();
        ShadowLooper.idleMainLooper();
        assertSnackbar(activity, "Please enter password");
        clickSnackbarAction(activity);
        type(activity, R.id.edtPassword, "secret1");
        // Differs from the password, so the match check fails before any request.
        type(activity, R.id.edtConfirmPassword, "other");
        activity.findViewById(R.id.btnRegister).performClick();
        ShadowLooper.idleMainLooper();
        assertSnackbar(activity, "Password & Confirm password are not match");
        clickSnackbarAction(activity);
        type(activity, R.id.edtConfirmPassword, "secret1");
        activity.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> "Email already registered".equals(snackbarText(activity)));
    }

    @Test
    public void signInStoresTheUserAndOpensMain() throws Exception {
        String email = registerUser();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtEmail, email);
        type(activity, R.id.edtPassword, "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        // One-element array, because the lambda cannot assign a local variable; it keeps the
        // intent that ended the wait.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        assertTrue(preferences.isLoginSuccess());
        assertEquals(email, preferences.getPrefEmail());
        assertEquals("Ann Lee", preferences.getPrefName());
        assertEquals("555123", preferences.getPrefMobile());
        // The stored user id is a string holding a positive number.
        assertTrue(Integer.parseInt(preferences.getPrefUserId()) > 0);
    }

    @Test
    public void signInRefusesEmptyPasswordAndShowsServersMessageForWrongOne() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtEmail, registerUser());
        activity.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        // Local checks here use a toast, while the server's message comes as a snackbar.
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edtPassword, "wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Invalid email or password".equals(snackbarText(activity)));
        // A refused sign-in must not open any screen.
        assertNull(nextStarted(activity));
    }

    @Test
    public void forgotPasswordForRegisteredEmailReturnsToSignIn() throws Exception {
        String email = registerUser();
        final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.edtEmail, email);
        activity.findViewById(R.id.btnSend).performClick();
        // The success message includes the address that was entered.
        waitFor(() -> ("Password reset link sent to " + email).equals(snackbarText(activity)));
        clickSnackbarAction(activity);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The screen finishes itself after opening sign-in.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesBadEmailsAndShowsServersMessageForUnknownOne() throws Exception {
        final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        activity.findViewById(R.id.btnSend).performClick();
        ShadowLooper.idleMainLooper();
        assertSnackbar(activity, "Please enter email");
        clickSnackbarAction(activity);
        // Non-empty but not an email address, so the format check fails.
        type(activity, R.id.edtEmail, "not-an-email");
        activity.findViewById(R.id.btnSend).performClick();
        ShadowLooper.idleMainLooper();
        assertSnackbar(activity, "Please enter valid email");
        clickSnackbarAction(activity);
        type(activity, R.id.edtEmail, newEmail());
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(() -> "Email is not registered".equals(snackbarText(activity)));
    }
}
