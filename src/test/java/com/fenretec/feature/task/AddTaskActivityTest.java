/*
 * Tests the task form. Before each test setUp signs in and creates a place and an area on the
 * server. open() starts AddTaskActivity with their ids, and fill() sets the title, the status
 * spinner position, "clean: yes" and the comment. Tests save through saveTask or the menu and read
 * back with serverTasks, check validation through toasts and input errors, drive the photo picker
 * and the permission results, and export a PDF whose first page is read back with iText.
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
import static com.fenretec.TestSupport.assertSnackbar;
import static com.fenretec.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import droidninja.filepicker.FilePickerActivity;

import java.io.File;
import java.io.FilenameFilter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Adding a task: the form, its photo and its PDF, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddTaskActivityTest {

    /**
     * The application, used for intents and for granting permissions through its shadow.
     */
    private Application app;
    private String userId;
    /**
     * Sent as location_id both in open()'s intent and to the task list.
     */
    private int placeId;
    /**
     * Every task here is added to this area, and serverTasks reads back from it.
     */
    private int areaId;

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        userId = signIn(app);
        placeId = postForId("location_add.php", "user_id", userId, "address", "1 Main St");
        // The area is created inside the place just made; the id is sent as a string.
        areaId = postForId("area_add.php", "user_id", userId, "location_id", "" + placeId, "name", "Kitchen");
    }

    private AddTaskActivity open() {
        // The form reads the place and area it adds to from these extras.
        Intent intent = new Intent(app, AddTaskActivity.class).putExtra("location_id", placeId).putExtra("area_id", areaId);
        return Robolectric.buildActivity(AddTaskActivity.class, intent).setup().get();
    }

    /**
     * status is a spinner position; the assertions show 1, 2 and 3 saved as named statuses such as
     * 3 for "In progress".
     */
    private static void fill(Activity activity, String title, int status, String comment) {
        ((EditText) activity.findViewById(R.id.edtTitle)).setText(title);
        ((Spinner) activity.findViewById(R.id.spinnerSatus)).setSelection(status);
        // Clicking radioYes saves the task as clean "Yes".
        activity.findViewById(R.id.radioYes).performClick();
        ((EditText) activity.findViewById(R.id.edtComment)).setText(comment);
    }

    @Test
    public void savedTaskReachesServerAndTaskList() throws Exception {
        // One existing task, so the list starts with one row before any form is opened.
        post("task_add.php", "user_id", userId, "area_id", "" + areaId, "name", "Mop floor");
        Intent intent = new Intent(app, TaskActivity.class).putExtra("area_name", "Kitchen")
                .putExtra("area_id", areaId).putExtra("location_id", placeId);
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        RecyclerView list = tasks.findViewById(R.id.taskListRecyclerView);
        waitFor(() -> list.getChildCount() == 1);
        String[] titles = {"Wipe windows", "Dust shelves"};
        String[] comments = {"Both sides", ""}; // the comment is optional
        for (int i = 0; i < titles.length; i++) { // the first form is destroyed before the second is saved
            String title = titles[i];
            String comment = comments[i];
            tasks.findViewById(R.id.fabAddNewTask).performClick();
            // answerStartedActivity builds the AddTaskActivity that TaskActivity started and runs
            // the form inside it.
            answerStartedActivity(tasks, AddTaskActivity.class, add -> {
                fill(add, title, 3, comment);
                saveTask(add);
            });
            // One existing row plus the tasks added so far: 2 after the first save, 3 after the
            // second.
            int rows = i + 2;
            waitFor(() -> list.getChildCount() == rows);
        }
        // Row 1 is the first task added, after the existing "Mop floor".
        assertEquals("Wipe windows", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        // Index 1 on the server is that same task, so its saved status, clean flag and comment are
        // checked.
        Task added = serverTasks(userId, areaId)[1];
        assertEquals("In progress", added.getIsCompleted());
        assertEquals("Yes", added.getIsClean());
        assertEquals("Both sides", added.getComment());
    }

    @Test
    public void saveNeedsTitleThenStatus() {
        AddTaskActivity add = open();
        // Saving an empty form must flag the title first.
        shadowOf(add).clickMenuItem(R.id.actionSaveTask);
        ShadowLooper.idleMainLooper();
        TextInputLayout title = add.findViewById(R.id.textInputLayoutTitle);
        assertEquals(add.getString(R.string.errorTitle), String.valueOf(title.getError()));
        ((EditText) add.findViewById(R.id.edtTitle)).setText("Dust");
        shadowOf(add).clickMenuItem(R.id.actionSaveTask);
        ShadowLooper.idleMainLooper();
        assertNull(title.getError());
        // With a title but no status, saving stops with a toast.
        assertEquals("Please select status", ShadowToast.getTextOfLatestToast());
        // No dialog means no save request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickedPhotoIsCompressedPreviewedAndUploaded() throws Exception {
        photoInPictures("big.png", 1300, 1700);
        // Granting beforehand lets the upload button open the picker without asking.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        AddTaskActivity add = open();
        fill(add, "Clean oven", 1, "Inside");
        add.findViewById(R.id.btnUploadImage).performClick();
        answerStartedActivity(add, FilePickerActivity.class, choosePhoto(0));
        assertEquals(View.VISIBLE, add.findViewById(R.id.imgPreview).getVisibility());
        saveTask(add);
        // A ".jpg" URL for a PNG pick shows the photo was compressed to JPEG before upload.
        String url = serverTasks(userId, areaId)[0].getTaskImage();
        assertTrue(url, url.endsWith(".jpg"));
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            byte[] bytes = image.body().bytes();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the image's dimensions, which must fit within 612 by 816.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            assertTrue(bounds.outWidth > 0 && bounds.outWidth <= 612 && bounds.outHeight <= 816);
        }
    }

    @Test
    public void photoDenialAsksAgainOrPointsToSettings() throws Exception {
        AddTaskActivity add = open();
        add.findViewById(R.id.btnUploadImage).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        // One denied permission is enough to take the denial path.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // With rationale shown, the snackbar explains the denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        assertSnackbar(add, add.getString(R.string.msg_permission_denial_storage_camera));
        // dismissed first, so that the next one is not queued behind it
        TestSupport.clickSnackbarAction(add);
        // Without rationale the denial counts as permanent, and the snackbar's action leads to the
        // app's settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        assertSnackbar(add, add.getString(R.string.msg_permission_permanent_denial_storage_camera));
        TestSupport.clickSnackbarAction(add);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(add).getNextStartedActivity().getAction());
    }

    @Test
    public void pdfHoldsTheFormOnceStatusIsChosen() throws Exception {
        AddTaskActivity add = open();
        File root = Environment.getExternalStorageDirectory();
        add.findViewById(R.id.btnExportToPDF).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Permission is granted, yet no status is chosen, so no PDF may be written.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals("Please select status", ShadowToast.getTextOfLatestToast());
        FilenameFilter pdf = (dir, name) -> name.endsWith(".pdf");
        // Checks the external storage root, where the export writes.
        assertEquals(0, root.listFiles(pdf).length);
        fill(add, "Polish taps", 2, "All four");
        add.findViewById(R.id.btnExportToPDF).performClick();
        ShadowLooper.idleMainLooper();
        // The expected message is spelled exactly as the app shows it.
        assertSnackbar(add, "PDF exported succesfully");
        File[] written = root.listFiles(pdf);
        assertEquals(1, written.length);
        // Page 1 must hold each form field; status position 2 appears as "In completed".
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(written[0].getPath()), 1);
        assertTrue(text, text.contains("Title: Polish taps") && text.contains("Status: In completed")
                && text.contains("Task clean: Yes") && text.contains("Comment: All four"));
    }

}
