/*
 * Tests the screen that lists one area's tasks. It runs under Robolectric against the API server
 * started once for the class. setUp signs in and creates a place "Home" with an area "Hall"
 * through server calls. Each test seeds tasks straight on the server, launches TaskActivity with
 * an intent naming that area and place, and reads the names rendered in the RecyclerView. Loading
 * is asynchronous, so expected lists are polled with waitFor. Server changes made after launch
 * stand for edits from elsewhere and only show once the activity fetches again.
 */
package com.fenretec.feature.task;

import static com.fenretec.TestSupport.clickDialogButton;
import static com.fenretec.TestSupport.post;
import static com.fenretec.TestSupport.postForId;
import static com.fenretec.TestSupport.rowNames;
import static com.fenretec.TestSupport.signIn;
import static com.fenretec.TestSupport.snackbarText;
import static com.fenretec.TestSupport.stateShows;
import static com.fenretec.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenretec.R;
import com.fenretec.TestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tasks of an area, through TaskActivity. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    private String userId;
    private String placeId;
    private String areaId;
    private TaskActivity activity;

    /**
     * Started once for the whole class; each test adds its own place and area in setUp, so task
     * lists from different tests do not mix.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Ids are kept as strings because the post helpers take string field values; intent()
        // parses them back to ints for the extras.
        userId = signIn(RuntimeEnvironment.getApplication());
        placeId = String.valueOf(postForId("location_add.php", "user_id", userId, "address", "Home"));
        areaId = String.valueOf(postForId("area_add.php", "user_id", userId, "location_id", placeId, "name", "Hall"));
    }

    @Test
    public void listShowsTheAreasTasksAndDeletesAfterConfirmation() throws Exception {
        task("Mop");
        task("Dust");
        // A task in a second area of the same place proves the list is filtered by area, not by
        // place.
        int yard = postForId("area_add.php", "user_id", userId, "location_id", placeId, "name", "Yard");
        post("task_add.php", "user_id", userId, "area_id", String.valueOf(yard), "name", "Sweep");
        start();
        assertEquals(asList("Mop", "Dust"), names());
        // Delete asks first; only after the positive button does the row go, leaving just "Dust".
        row(0).findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> names().equals(asList("Dust")));
    }

    @Test
    public void addOpensAddTaskWithTheIdsAndItsOkResultReloads() throws Exception {
        task("Mop");
        start();
        activity.findViewById(R.id.fabAddNewTask).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddTaskActivity.class.getName(), add.getComponent().getClassName());
        // The extras are ints read with a default of 0, so they are compared as strings with the
        // ids kept from setUp.
        assertEquals(placeId, String.valueOf(add.getIntExtra("location_id", 0)));
        assertEquals(areaId, String.valueOf(add.getIntExtra("area_id", 0)));
        task("Dust");
        // "Dust" is already on the server, yet a cancelled result must not reload, so the list
        // checked right away still holds only "Mop"; the OK result below does refetch.
        shadowOf(activity).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(asList("Mop"), names());
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> names().equals(asList("Mop", "Dust")));
    }

    @Test
    public void editOpensEditTaskWithTheTaskAndItsOkResultReloads() throws Exception {
        task("Mop");
        int dust = task("Dust");
        start();
        row(1).findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the whole task as a parcelable under the key "UpdateInvestment".
        Task task = edit.getParcelableExtra("UpdateInvestment");
        assertEquals(asList(dust, "Dust"), asList(task.getId(), task.getName()));
        // The rename happens on the server before the OK result, so "Wipe" can only appear through
        // the reload.
        post("task_update.php", "user_id", userId, "task_id", String.valueOf(dust), "name", "Wipe");
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent());
        waitFor(() -> names().equals(asList("Mop", "Wipe")));
    }

    @Test
    public void refusedDeleteShowsTheServersMessageAndRefusedListTheErrorState() throws Exception {
        int mop = task("Mop");
        start();
        // With the task gone on the server, the delete is refused with "Task not found". The
        // activity shows that message in a snackbar and must also stop the refresh spinner.
        post("task_delete.php", "user_id", userId, "task_id", String.valueOf(mop)); // from another device
        row(0).findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Task not found".equals(snackbarText(activity)));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // With the area deleted, the server refuses the task list, and a fresh activity shows its
        // error state text rather than the server's message.
        post("area_delete.php", "user_id", userId, "area_id", areaId);
        activity = Robolectric.buildActivity(TaskActivity.class, intent()).setup().get();
        waitFor(() -> stateShows(activity, "Something went wrong"));
    }

    private int task(String name) throws Exception {
        return postForId("task_add.php", "user_id", userId, "area_id", areaId, "name", name);
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("area_name", "Hall")
                .putExtra("area_id", Integer.parseInt(areaId)).putExtra("location_id", Integer.parseInt(placeId));
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(TaskActivity.class, intent()).setup().get();
        // Returns only once at least one row is shown, so every test seeds a task before calling
        // it.
        waitFor(() -> !names().isEmpty());
    }

    private View row(int position) {
        // getChildAt indexes the attached row views, which match adapter positions only while
        // every row is on screen and unscrolled, as in these short lists.
        return ((RecyclerView) activity.findViewById(R.id.taskListRecyclerView)).getChildAt(position);
    }

    private List<String> names() {
        return rowNames((RecyclerView) activity.findViewById(R.id.taskListRecyclerView));
    }
}
