/*
 * Tests the edit form opened from TaskActivity's list. setUp creates a place, an area and two
 * tasks: "Mop floor" through a plain post, and "Clean oven" with a PNG photo through a multipart
 * request. It then opens TaskActivity and waits for both rows. edit(row) builds EditTaskActivity
 * from the intent the list started for a result. The first test instead lets answerStartedActivity
 * hand the result back to the list. Together the tests check the prefilled form, saved changes on
 * the server and in the list, the e-mail intent, the photo preview and photo replacement.
 */
package com.fenretec.feature.task;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.fenretec.TestSupport.answerStartedActivity;
import static com.fenretec.TestSupport.choosePhoto;
import static com.fenretec.TestSupport.photoInPictures;
import static com.fenretec.TestSupport.post;
import static com.fenretec.TestSupport.postForId;
import static com.fenretec.TestSupport.saveTask;
import static com.fenretec.TestSupport.serverTasks;
import static com.fenretec.TestSupport.signIn;
import static com.fenretec.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.fenretec.utils.PreferenceHelper;

import droidninja.filepicker.FilePickerActivity;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Editing a task opened from TaskActivity's list: the filled form, save, e-mail and photo. */
@RunWith(RobolectricTestRunner.class)
public class EditTaskActivityTest {

    /**
     * The application, used for intents and for granting permissions.
     */
    private Application app;
    private String userId;
    private int areaId;
    /**
     * Kept so each test can start edits from the list and watch it refresh.
     */
    private TaskActivity tasks;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        userId = signIn(app);
        int placeId = postForId("location_add.php", "user_id", userId, "address", "1 Main St");
        areaId = postForId("area_add.php", "user_id", userId, "location_id", "" + placeId, "name", "Kitchen");
        // The first task has no photo and is saved as not clean, "Complete", with comment "Wet".
        post("task_add.php", "user_id", userId, "area_id", "" + areaId, "name", "Mop floor", "is_clean", "No",
                "is_completed", "Complete", "comment", "Wet");
        // a task with a photo, sent as multipart like the app does
        File photo = photoInPictures("oven.png", 40, 30);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("task_image", photo.getName(), RequestBody.create(MediaType.parse("image/png"), photo));
        String[] fields = {"user_id", userId, "area_id", "" + areaId, "name", "Clean oven", "is_clean", "Yes",
                "is_completed", "In completed", "comment", "Inside"};
        // The array holds name and value pairs: 12 entries give 6 form parts.
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        // The response is closed at once; only the stored task matters.
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("fenretec.api.url") + "task_add.php")
                .post(body.build()).build()).execute().close();
        Intent intent = new Intent(app, TaskActivity.class).putExtra("area_name", "Kitchen")
                .putExtra("area_id", areaId).putExtra("location_id", placeId);
        tasks = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        list = tasks.findViewById(R.id.taskListRecyclerView);
        // Both tasks must be listed before any test indexes rows 0 and 1.
        waitFor(() -> list.getChildCount() == 2);
    }

    private EditTaskActivity edit(int row) {
        // The list starts the edit form for a result; the captured intent carries the task to
        // edit.
        list.getChildAt(row).findViewById(R.id.btnEdit).performClick();
        Intent started = shadowOf(tasks).getNextStartedActivityForResult().intent;
        // Built directly, so nothing is returned to the list; used where only the edit screen is
        // checked.
        return Robolectric.buildActivity(EditTaskActivity.class, started).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void savedChangeShowsInTaskList() throws Exception {
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        answerStartedActivity(tasks, EditTaskActivity.class, edit -> {
            assertEquals("Mop floor", text(edit.getWindow().getDecorView(), R.id.edtTitle));
            // The task was saved as not clean, so "No" comes preselected.
            assertTrue(((RadioButton) edit.findViewById(R.id.radioNo)).isChecked());
            // This task has no photo, so both preview views are hidden.
            assertEquals(View.GONE, edit.findViewById(R.id.imgPreview).getVisibility());
            assertEquals(View.GONE, edit.findViewById(R.id.txtPreview).getVisibility());
            ((EditText) edit.findViewById(R.id.edtTitle)).setText("Mop hall");
            ((Spinner) edit.findViewById(R.id.spinnerSatus)).setSelection(3);
            saveTask(edit);
        });
        waitFor(() -> "Mop hall".equals(text(list.getChildAt(0), R.id.txtName)));
        assertEquals("Clean oven", text(list.getChildAt(1), R.id.txtName));
        // Only the title and status changed; the clean flag and comment keep their saved values.
        Task saved = serverTasks(userId, areaId)[0];
        assertEquals("In progress", saved.getIsCompleted());
        assertEquals("No", saved.getIsClean());
        assertEquals("Wet", saved.getComment());
        // the first form is destroyed before the second is saved
        list.getChildAt(1).findViewById(R.id.btnEdit).performClick();
        // The second edit runs after the first form was finished.
        answerStartedActivity(tasks, EditTaskActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.edtTitle)).setText("Clean stove");
            saveTask(edit);
        });
        waitFor(() -> "Clean stove".equals(text(list.getChildAt(1), R.id.txtName)));
    }

    @Test
    public void taskWithPhotoShowsItEmailsTheFormAndPreviewsThePhoto() throws Exception {
        // Row 1 is "Clean oven", the task with a photo.
        EditTaskActivity edit = edit(1);
        assertTrue(((RadioButton) edit.findViewById(R.id.radioYes)).isChecked());
        assertEquals("In completed", ((Spinner) edit.findViewById(R.id.spinnerSatus)).getSelectedItem());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.txtPreview).getVisibility());
        edit.findViewById(R.id.btnEmailFeedback).performClick();
        // The e-mail button starts a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mail is addressed to the signed-in user's stored e-mail.
        assertArrayEquals(new String[] {PreferenceHelper.getInstance(app).getPrefEmail()},
                send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Title: Clean oven") && body.contains("Task Status: In completed")
                && body.contains("Task clean: Yes") && body.contains("Comment: Inside"));

        // Runs pending main-thread work before the preview is tapped.
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.imgPreview).performClick();
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String url = serverTasks(userId, areaId)[1].getTaskImage();
        // The preview receives the URL the server stored for the photo.
        assertEquals(url, preview.getStringExtra("image"));
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        assertTrue(shown.findViewById(R.id.imgFullPreview).isShown());
    }

    @Test
    public void newPhotoReplacesTheOldOneOnSave() throws Exception {
        // Granting beforehand lets the upload button open the picker without a request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        EditTaskActivity edit = edit(1);
        edit.findViewById(R.id.btnUploadImage).performClick();
        // The only photo in the pictures folder is the one setUp made.
        answerStartedActivity(edit, FilePickerActivity.class, choosePhoto(0));
        saveTask(edit);
        String url = serverTasks(userId, areaId)[1].getTaskImage();
        assertTrue(url, url.endsWith(".jpg")); // the compressed pick replaced the PNG
    }
}
