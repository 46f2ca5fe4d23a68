package com.fenretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.fenretec.feature.task.Task;
import com.fenretec.utils.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import droidninja.filepicker.FilePickerActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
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

    /** The tasks of an area as the stand-in holds them, read as the app reads them. */
    public static Task[] serverTasks(String userId, int areaId) throws IOException {
        String reply = post("task_list.php", "user_id", userId, "area_id", String.valueOf(areaId));
        return new Gson().fromJson(new JsonParser().parse(reply).getAsJsonObject().get("data"), Task[].class);
    }

    /** Saves the add or edit task form through its menu and waits until the screen has closed. */
    public static void saveTask(Activity activity) {
        try {
            shadowOf(activity).clickMenuItem(com.fenretec.R.id.actionSaveTask);
            waitFor(activity::isFinishing);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    /**
     * Starts the activity that the caller has just started for a result (a picker), lets the test
     * drive it, hands its result back to the caller and destroys it once it has finished, as the
     * system does.
     */
    public static <T extends Activity> void answerStartedActivity(Activity caller, Class<T> type, Consumer<T> drive) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue(type.getName() + " was not started", started != null
                && type.getName().equals(started.intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, started.intent).setup();
        T activity = controller.get();
        drive.accept(activity);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        if (activity.isFinishing()) {
            controller.pause().stop().destroy();
            // the system closes the windows that a destroyed activity leaves open, its dialogs too
            WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), type.getName(), "Activity");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The photo picker's answer: a tap on the photo at this position of its list. */
    public static Consumer<FilePickerActivity> choosePhoto(int position) {
        return picker -> shadowOf((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0))
                .performItemClick(position);
    }

    /** The names that a list screen's rows show, none while the list is hidden. */
    public static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(com.fenretec.R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** Whether the screen's progress layout shows a view with this text (an error state's title). */
    public static boolean stateShows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(com.fenretec.R.id.progressLayout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    /** Writes a real PNG photo of the given size into the device's pictures folder. */
    public static File photoInPictures(String name, int width, int height) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8);
            }
        }
        ImageIO.write(image, "png", photo);
        return photo;
    }

    /**
     * Runs the main looper until the condition holds (the replies arrive from other threads). Its
     * clock moves on too, so that animations (a snackbar replacing another) come to their end.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    /** Asserts that the activity shows this snackbar, once the one before it has gone. */
    public static void assertSnackbar(Activity activity, String expected) {
        for (int i = 0; i < 20 && !expected.equals(snackbarText(activity)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(expected, snackbarText(activity));
    }

    /**
     * Clicks the action of the last snackbar shown on the activity and waits until it has gone. The
     * support library holds a snackbar that waits behind another one only weakly, so a garbage
     * collection can drop it: a test lets one go this way before it makes the next one show.
     */
    public static void clickSnackbarAction(Activity activity) throws Exception {
        last(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_action).performClick();
        waitFor(() -> snackbarText(activity) == null);
    }

    /**
     * Run by Robolectric before each test (named in META-INF/services): a new SnackbarManager. The
     * support library keeps one for the process, which Robolectric keeps from test to test, so a
     * snackbar that an earlier test left on screen would hold back the next test's first one, and
     * the manager holds a waiting snackbar only weakly: a garbage collection could drop it.
     */
    public static final class ForgetSnackbars implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                        .getDeclaredField("sSnackbarManager");
                manager.setAccessible(true);
                manager.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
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
