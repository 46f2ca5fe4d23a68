package com.fenretec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenretec.utils.PreferenceHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.shadows.ShadowDialog;
import stub.api.ApiServer;

/**
 * Starts the API stand-in for the tests and waits for the app's replies on the main looper.
 */
public final class TestSupport {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private TestSupport() {
    }

    public static void startServer() {
        ApiServer.startOnce(Integer.getInteger("stub.port", 8099));
    }

    /** An e-mail address that no other test has registered. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "-" + SEQUENCE.incrementAndGet() + "@example.com";
    }

    /** Posts a form straight to the stand-in, to set up what a test starts from; returns the JSON. */
    public static String post(String endpoint, String... keysAndValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(System.getProperty("fenretec.api.url") + endpoint)
                .post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Registers a user on the stand-in and returns the e-mail; the password is "secret1". */
    public static String registerUser() throws IOException {
        String email = newEmail();
        post("signup.php", "first_name", "Ann", "last_name", "Lee", "phone", "555123", "email", email,
                "password", "secret1");
        return email;
    }

    /** Posts to the stand-in and returns the "id" of the reply's data. */
    public static int postForId(String endpoint, String... keysAndValues) throws IOException {
        JsonObject reply = new JsonParser().parse(post(endpoint, keysAndValues)).getAsJsonObject();
        return reply.getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * Registers a user and stores what sign-in stores, as LoginActivity does with login.php's reply;
     * returns the user's id.
     */
    public static String signIn(Context context) throws IOException {
        String email = registerUser();
        String id = String.valueOf(postForId("login.php", "email", email, "password", "secret1"));
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        preferences.setLoginSuccess(true);
        preferences.setPrefUserId(id);
        preferences.setUserFirstName("Ann");
        preferences.setUserLastName("Lee");
        preferences.setUserName("Ann Lee");
        preferences.setMobile("555123");
        preferences.setProfilePic("");
        preferences.setEmail(email);
        return id;
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the replies arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The text of the last snackbar shown on the activity, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = last(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Clicks the action of the last snackbar shown on the activity. */
    public static void clickSnackbarAction(Activity activity) {
        last(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T last(View view, int id) {
        T found = view.getId() == id ? (T) view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = last(group.getChildAt(i), id);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }
}
