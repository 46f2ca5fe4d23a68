/*
 * Tests the change password, help and feedback and about us screens, each opened from
 * MainActivity's drawer. open signs in, reads the stored email, builds the activity, fires the
 * drawer item and returns the fragment placed in R.id.content. save fills fields from id and text
 * pairs and taps fabSave, and error reads a field's error text back. signsIn posts to login.php
 * directly, so password changes are checked on the server. The location tests drive the runtime
 * permission flow by hand: they read the request the activity made and feed a result back through
 * onRequestPermissionsResult.
 */
package com.fenretec.feature.common;

import static com.fenretec.TestSupport.clickSnackbarAction;
import static com.fenretec.TestSupport.signIn;
import static com.fenretec.TestSupport.assertSnackbar;
import static com.fenretec.TestSupport.snackbarText;
import static com.fenretec.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.fenretec.utils.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Change password, help and feedback and about us, each opened from MainActivity's drawer, against
 * the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonFragmentsTest {

    /**
     * The order the location button must request them in; index 1, the coarse permission, is the
     * one whose rationale flag is set.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Both are set by open, so each test must call it first; email is the stored address of the
     * signed-in user.
     */
    private MainActivity activity;
    private String email;

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    /** Signs in, starts MainActivity and opens the drawer item; returns the fragment shown. */
    private Object open(int item) throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        // Read back from the preferences that signIn fills, because signIn's returned value is not
        // kept here.
        email = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getPrefEmail();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // Lets the fragment transaction commit before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Types the texts into the fields (id, text, id, text, ...) and taps the save button. */
    private void save(Object... idsAndTexts) {
        // Walks the arguments two at a time; an odd count would fail at i + 1.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        activity.findViewById(R.id.fabSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String error(int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null when no error is set, so assertNull proves that a field's error was cleared.
        return error == null ? null : error.toString();
    }

    private boolean signsIn(String password) throws Exception {
        // Looks for a true status in the raw JSON reply instead of parsing it.
        return TestSupport.post("login.php", "email", email, "password", password).contains("\"status\":true");
    }

    private void changePassword(String old, String password, String confirm) {
        save(R.id.edtPassword, old, R.id.edtNewPassword, password, R.id.edtConfirmPassword, confirm);
    }

    @Test
    public void changedPasswordSignsInAndOldOneNoLonger() throws Exception {
        assertTrue(open(R.id.navChangePassword) instanceof ChangePasswordFragment);
        // After the change the new password must work and secret1 must fail, both checked on the
        // server.
        changePassword("secret1", "newpass1", "newpass1");
        waitFor(() -> "Password changed successfully".equals(snackbarText(activity)));
        assertTrue(signsIn("newpass1"));
        assertFalse(signsIn("secret1"));
        // The snackbar's action restarts MainActivity.
        clickSnackbarAction(activity);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChecksStopTheRequestAndWrongOldPasswordShowsServersMessage() throws Exception {
        open(R.id.navChangePassword);
        // Each attempt leaves exactly one field wrong, so the checks run in order: current, new,
        // confirm, then match.
        changePassword("", "newpass1", "newpass1");
        assertEquals("Please enter your current password", error(R.id.textInputLayoutPassword));
        changePassword("secret1", "", "newpass1");
        // Filling the current password must clear its earlier error.
        assertNull(error(R.id.textInputLayoutPassword));
        assertEquals("Please enter a new password", error(R.id.textInputLayoutNewPassword));
        changePassword("secret1", "newpass1", "");
        assertEquals("Please confirm your new password", error(R.id.textInputLayoutConfirmPassword));
        changePassword("secret1", "newpass1", "newpass2");
        assertEquals("Passwords do not match", error(R.id.textInputLayoutConfirmPassword));
        // A request would show a dialog; none exists after the four local failures.
        assertNull("no request was started", ShadowDialog.getLatestDialog());
        // Passes the local checks, so the server's refusal message must appear and secret1 must
        // still sign in.
        changePassword("wrong", "newpass1", "newpass1");
        waitFor(() -> "Old password is incorrect".equals(snackbarText(activity)));
        assertTrue(signsIn("secret1"));
    }

    @Test
    public void feedbackOpensEmailChooserToStoredAddress() throws Exception {
        assertTrue(open(R.id.navHelpAndFeedback) instanceof HelpAndFeedbackFragment);
        save(R.id.edtName, "Bob", R.id.edtEmail, "bob@example.com", R.id.edtComment, "Great work",
                R.id.edtMobile, "555999");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to the stored email of the signed-in user, not to the address typed into
        // the form.
        assertArrayEquals(new String[] {email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Name: Bob") && body.contains("Email: bob@example.com")
                && body.contains("Comment: Great work") && body.contains("Mobile no: 555999"));
    }

    @Test
    public void feedbackNameAndEmailAreCheckedBeforeAnythingStarts() throws Exception {
        open(R.id.navHelpAndFeedback);
        // Name is checked before email; whitespace-only email counts as empty.
        save(R.id.edtName, "", R.id.edtEmail, "bob@example.com");
        assertEquals("Please enter name", error(R.id.textInputLayoutName));
        save(R.id.edtName, "Bob", R.id.edtEmail, "   ");
        assertNull(error(R.id.textInputLayoutName));
        assertEquals("Please enter email", error(R.id.textInputLayoutEmail));
        // Only the email changes here, so the name stays Bob from the call before.
        save(R.id.edtEmail, "bob@");
        assertEquals("Please enter a valid email", error(R.id.textInputLayoutEmail));
        // No chooser may start while any check fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Opens about us, taps the location button and answers the permission request as the system
     * would; an activity takes one request at a time, so each answer needs a newly opened screen.
     */
    private void tapLocationAndAnswer(int answer) throws Exception {
        assertTrue(open(R.id.navAboutUs) instanceof AboutUsFragment);
        activity.findViewById(R.id.btnLocation).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, asked.requestedPermissions);
        // Takes the permission screen's intent off the queue, so the next started activity read is
        // the map intent.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // One result for each of the two requested permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer, answer});
        ShadowLooper.idleMainLooper();
    }

    private void assertOfficeLocationStarted() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The map intent's data must equal the office_location string resource.
        assertEquals(activity.getString(R.string.office_location), started.getDataString());
    }

    @Test
    public void grantedLocationShowsOfficeOnMap() throws Exception {
        tapLocationAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertOfficeLocationStarted();
    }

    @Test
    public void heldLocationPermissionsShowOfficeWithoutAsking() throws Exception {
        open(R.id.navAboutUs);
        // Granted before the tap, so the button must skip the request and open the map at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.findViewById(R.id.btnLocation).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertOfficeLocationStarted();
    }

    @Test
    public void locationDenialShowsWhyAndNeverAskAgainLeadsToSettings() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // With the rationale flag on, a denial shows the explanation, and its action starts
        // nothing.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(LOCATION[1], true);
        tapLocationAndAnswer(PackageManager.PERMISSION_DENIED);
        assertSnackbar(activity, activity.getString(R.string.msg_permission_denial_location));
        clickSnackbarAction(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With the flag off, a denial counts as permanent, and the action opens this app's details
        // settings page.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(LOCATION[1], false);
        tapLocationAndAnswer(PackageManager.PERMISSION_DENIED);
        assertSnackbar(activity, activity.getString(R.string.msg_permission_permanent_denial_location));
        clickSnackbarAction(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
