/*
 * Opens the profile screen through MainActivity's navigation drawer and checks both the screen
 * and, through direct posts to login.php and delete_account.php, the account the server holds.
 * openProfile is the first call in every test: it signs in, stores the given photo URL before the
 * activity starts, and sets the activity and preferences fields that field(), tapUpdate() and the
 * assertions read. tapUpdate drains the main looper so validation errors are visible at once,
 * while server replies are awaited with waitFor.
 */
package com.fenretec.feature.profile;

import static com.fenretec.TestSupport.answerStartedActivity;
import static com.fenretec.TestSupport.choosePhoto;
import static com.fenretec.TestSupport.clickDialogButton;
import static com.fenretec.TestSupport.newEmail;
import static com.fenretec.TestSupport.photoInPictures;
import static com.fenretec.TestSupport.signIn;
import static com.fenretec.TestSupport.snackbarText;
import static com.fenretec.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.fenretec.feature.common.LoginActivity;
import com.fenretec.feature.common.MainActivity;
import com.fenretec.utils.PreferenceHelper;
import com.fenretec.utils.SnackBarUtils;

import droidninja.filepicker.FilePickerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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
 * The profile screen, opened from MainActivity's drawer, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Set by openProfile; field() and tapUpdate() read views from it.
     */
    private MainActivity activity;
    /**
     * Holds the signed-in user's stored values, checked after each server reply.
     */
    private PreferenceHelper preferences;

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    /** Signs in (with the stored photo URL given), starts MainActivity and opens the profile. */
    private ProfileFragment openProfile(String photoUrl) throws Exception {
        // The assertions below expect this signed-in user to be Ann Lee, mobile 555123, password
        // secret1.
        signIn(RuntimeEnvironment.getApplication());
        preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // Stored before the activity is built, so the profile reads this URL when it first shows;
        // "" means no photo.
        preferences.setProfilePic(photoUrl);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.navProfile, 0);
        // Lets the fragment transaction run so findFragmentById finds the profile in the content
        // container.
        ShadowLooper.idleMainLooper();
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void tapUpdate() {
        activity.findViewById(R.id.fabUpdateProfile).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileShowsStoredUserAndUpdateStoresServersReply() throws Exception {
        String oldEmail = openProfile("").edtEmail.getText().toString();
        assertEquals(preferences.getPrefEmail(), oldEmail);
        assertEquals("Ann", field(R.id.edtFirstName).getText().toString());
        assertEquals("Lee", field(R.id.edtLastName).getText().toString());
        assertEquals("555123", field(R.id.edtMobileNo).getText().toString());
        String newEmail = newEmail();
        // The padded name is stored trimmed, as the "Bob" and "Bob Lee" checks show.
        field(R.id.edtFirstName).setText(" Bob ");
        field(R.id.edtEmail).setText(newEmail);
        tapUpdate();
        // The stored e-mail only changes after the server replies, so the other stored values are
        // checked after this.
        waitFor(() -> newEmail.equals(preferences.getPrefEmail()));
        assertEquals("Bob", preferences.getPrefFirstName());
        assertEquals("Bob Lee", preferences.getPrefName());
        assertEquals("555123", preferences.getPrefMobile());
        // The server now holds the new address with the new first name, and the old address no
        // longer signs in.
        assertTrue(TestSupport.post("login.php", "email", newEmail, "password", "secret1").contains("\"first_name\":\"Bob\""));
        assertFalse(TestSupport.post("login.php", "email", oldEmail, "password", "secret1").contains("\"status\":true"));
    }

    @Test
    public void storedPhotoUrlGoesToGlideWithSpacesEncodedAndPlaceholderShows() throws Exception {
        // A space in the path checks that the URL is encoded before loading.
        String url = System.getProperty("fenretec.api.url") + "uploads/my photo.png";
        ImageView photo = openProfile(url).profileImageView;
        // The ImageView's tag holds the image request; its private model field is the URL it was
        // given.
        Object request = photo.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(url.replace(" ", "%20"), model.get(request));
        // The placeholder drawable is what the view shows while the image request has not
        // completed.
        assertEquals(R.drawable.ic_account_circle, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newPhotoFromPickerIsUploadedAndItsUrlStored() throws Exception {
        photoInPictures("a.png", 40, 30);
        // choosePhoto(1) below picks this second, larger photo, which is compressed to
        // images/b.jpg in the cache.
        photoInPictures("b.png", 1600, 1200);
        openProfile("");
        activity.findViewById(R.id.changePhotoButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                asked.requestedPermissions);
        // Both permissions are granted by calling the result callback directly, which then lets
        // the picker open.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        answerStartedActivity(activity, FilePickerActivity.class, choosePhoto(1));
        tapUpdate();
        // The URL is stored only after the upload, so its presence marks the end of the update.
        waitFor(() -> !preferences.getPrefProfilePic().isEmpty());
        File compressed = new File(activity.getCacheDir(), "images/b.jpg");
        assertTrue(compressed.isFile());
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(preferences.getPrefProfilePic()).build()).execute()) {
            assertEquals(200, response.code());
            // The bytes served at the stored URL equal the compressed file.
            assertArrayEquals(Files.readAllBytes(compressed.toPath()), response.body().bytes());
        }
    }

    @Test
    public void emptyFieldAndBadEmailStopTheUpdate() throws Exception {
        openProfile("");
        // An empty last name must stop the update with an error on its input layout.
        field(R.id.edtLastName).setText("");
        tapUpdate();
        assertEquals("Please enter last name",
                ((TextInputLayout) activity.findViewById(R.id.textInputLayoutLastName)).getError().toString());
        field(R.id.edtLastName).setText("Lee");
        field(R.id.edtEmail).setText("not-an-email");
        tapUpdate();
        // The earlier error clears once that field is valid, even though the e-mail now fails.
        assertNull(((TextInputLayout) activity.findViewById(R.id.textInputLayoutLastName)).getError());
        assertEquals("Please enter a valid email",
                ((TextInputLayout) activity.findViewById(R.id.textInputLayoutEmail)).getError().toString());
        assertNull("no request was started", ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedUpdateAndRefusedDeleteShowTheServersMessageAndCloseTheLoader() throws Exception {
        openProfile("");
        // registerUser returns the address of another account, which the server refuses.
        field(R.id.edtEmail).setText(TestSupport.registerUser()); // another user's address
        tapUpdate();
        waitFor(() -> "Email already registered".equals(snackbarText(activity)));
        // The loader dialog must be closed once the refusal is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SnackBarUtils.hideSnackBar();
        // Waiting for the old snackbar to go keeps the next check from matching a stale message.
        waitFor(() -> snackbarText(activity) == null);
        // With the account gone from the server, the app's own delete is refused.
        TestSupport.post("delete_account.php", "email", preferences.getPrefEmail()); // from another device
        ((Toolbar) activity.findViewById(R.id.appToolbar)).getMenu()
                .performIdentifierAction(R.id.action_delete_account, 0);
        ShadowLooper.idleMainLooper();
        // Confirms the delete dialog the menu action opened.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Email is not registered".equals(snackbarText(activity)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteAccountRemovesUserAndReturnsToSignIn() throws Exception {
        openProfile("");
        String email = preferences.getPrefEmail();
        ((Toolbar) activity.findViewById(R.id.appToolbar)).getMenu()
                .performIdentifierAction(R.id.action_delete_account, 0);
        ShadowLooper.idleMainLooper();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // The activity finishes and the sign-in flag is cleared, so the user is signed out.
        assertTrue(activity.isFinishing());
        assertFalse(preferences.isLoginSuccess());
        // The server no longer accepts the deleted user's credentials.
        assertTrue(TestSupport.post("login.php", "email", email, "password", "secret1")
                .contains("Invalid email or password"));
    }
}
