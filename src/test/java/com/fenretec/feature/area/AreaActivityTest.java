/*
 * Drives AreaActivity under Robolectric against the server that TestSupport starts once for the
 * class. Before each test a user is signed in and a place called Home is created through
 * location_add.php. Areas are then added through area_add.php before the activity is launched with
 * that place's name and id. Row actions are clicked on RecyclerView children by position, and
 * dialogs are answered by typing into the latest dialog and pressing its positive button. Results
 * are read back as row names, the started intent, the refresh indicator and logged OkHttp request
 * lines.
 */
package com.fenretec.feature.area;

import static com.fenretec.TestSupport.clickDialogButton;
import static com.fenretec.TestSupport.postForId;
import static com.fenretec.TestSupport.rowNames;
import static com.fenretec.TestSupport.signIn;
import static com.fenretec.TestSupport.stateShows;
import static com.fenretec.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.fenretec.feature.task.TaskActivity;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The areas of a place, through AreaActivity. */
@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest {

    /**
     * Reset in setUp before every test; every area request and the launch intent carry these two
     * ids.
     */
    private String userId;
    private int placeId;
    /**
     * Set by start or directly by the error-state test; row and names read views through it.
     */
    private AreaActivity activity;

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, so all tests share one server.
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        userId = signIn(RuntimeEnvironment.getApplication());
        // A fresh place per test keeps areas from earlier tests out of the list.
        placeId = postForId("location_add.php", "user_id", userId, "address", "Home");
    }

    @Test
    public void renamedAreaShowsItsNewName() throws Exception {
        // Seeding order sets the row order: Kitchen is row 0 and Hall is row 1, and the renamed
        // row keeps its place, giving Kitchen, Lobby.
        area("Kitchen");
        area("Hall");
        start();
        row(1).findViewById(R.id.btnEdit).performClick();
        enter("Lobby");
        waitFor(() -> names().equals(asList("Kitchen", "Lobby")));
    }

    @Test
    public void areaIsDeletedAfterTheConfirmation() throws Exception {
        area("Kitchen");
        area("Hall");
        start();
        // Row 0 is Kitchen; the positive dialog button confirms, after which only Hall is left.
        row(0).findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> names().equals(asList("Hall")));
    }

    @Test
    public void areaAddedInTheDialogAppearsAndABlankNameSendsNothing() throws Exception {
        area("Kitchen");
        start();
        // Counted from here, so requests sent before this point are left out of the difference
        // checked at the end.
        long before = requestsSent();
        activity.findViewById(R.id.fabAddNewArea).performClick();
        // Whitespace-only names, first in the add dialog and then in the edit dialog, must start
        // nothing; the refresh indicator staying off confirms no reload began.
        enter("  ");
        row(0).findViewById(R.id.btnEdit).performClick();
        enter(" ");
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        activity.findViewById(R.id.fabAddNewArea).performClick();
        enter("Hall");
        waitFor(() -> names().equals(asList("Kitchen", "Hall")));
        assertEquals(2, requestsSent() - before); // Hall's area_add.php, then area_list.php
    }

    /** The requests that the app's logging interceptor has logged. */
    private static long requestsSent() {
        // Each POST request writes one line starting with --> POST under the OkHttp tag, so
        // counting those lines counts requests.
        return ShadowLog.getLogsForTag("OkHttp").stream().filter(log -> log.msg.startsWith("--> POST")).count();
    }

    @Test
    public void tapOnAnAreaOpensItsTasks() throws Exception {
        area("Kitchen");
        int hall = area("Hall");
        start();
        // Row 1 is Hall; getIntExtra falls back to 0, so a missing id extra fails the check unless
        // the real id is 0.
        row(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Hall", started.getStringExtra("area_name"));
        assertEquals(hall, started.getIntExtra("area_id", 0));
        assertEquals(placeId, started.getIntExtra("location_id", 0));
    }

    @Test
    public void refusedListShowsTheErrorState() throws Exception {
        // Deleting the place makes the area list request fail for it.
        TestSupport.post("location_delete.php", "user_id", userId, "location_id", String.valueOf(placeId));
        // Built here instead of through start, because start waits for rows that will never
        // appear.
        activity = Robolectric.buildActivity(AreaActivity.class, intent()).setup().get();
        waitFor(() -> stateShows(activity, "Something went wrong"));
    }

    private int area(String name) throws Exception {
        // Returns the new area's id as parsed by postForId.
        return postForId("area_add.php", "user_id", userId, "location_id", String.valueOf(placeId), "name", name);
    }

    private Intent intent() {
        // The activity reads the place under the keys place_name and place_id.
        return new Intent(RuntimeEnvironment.getApplication(), AreaActivity.class)
                .putExtra("place_name", "Home").putExtra("place_id", placeId);
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(AreaActivity.class, intent()).setup().get();
        // Waits until at least one row is bound, so row can find child views.
        waitFor(() -> !names().isEmpty());
    }

    private void enter(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtTaskname)).setText(name);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private View row(int position) {
        // getChildAt indexes the children currently attached, which match positions here because
        // the lists are short; it returns null past the last child.
        return ((RecyclerView) activity.findViewById(R.id.areaListRecyclerView)).getChildAt(position);
    }

    private List<String> names() {
        return rowNames((RecyclerView) activity.findViewById(R.id.areaListRecyclerView));
    }
}
