package com.fenretec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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
