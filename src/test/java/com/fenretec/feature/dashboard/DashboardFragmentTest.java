/*
 * Drives MainActivity's dashboard under Robolectric against the server that
 * TestSupport.startServer starts once for the class. Each test signs in first, creates places over
 * HTTP with place(), then starts the activity and reads the screen through shown(). shown()
 * flattens the visible views under progressLayout into strings, so the loading, empty, error and
 * list states can each be checked with one equality. The place picker is answered through
 * answerStartedActivity and pick(). pull() and atClosedPort() reach private fields by reflection
 * to fire a refresh and to point the API at a port where nothing listens.
 */
package com.fenretec.feature.dashboard;

import static com.fenretec.TestSupport.answerStartedActivity;
import static com.fenretec.TestSupport.clickDialogButton;
import static com.fenretec.TestSupport.postForId;
import static com.fenretec.TestSupport.signIn;
import static com.fenretec.TestSupport.snackbarText;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.fenretec.feature.area.AreaActivity;
import com.fenretec.feature.common.MainActivity;
import com.fenretec.retrofit.RestClient;
import com.fenretec.utils.PreferenceHelper;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import retrofit2.Retrofit;

/** The places on the dashboard, MainActivity's first screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * Id returned by signIn, sent as user_id whenever place() creates a place for this user.
     */
    private String userId;
    /**
     * Assigned by start() or by a test's own controller; shown(), row() and button() all read from
     * it, so it must be set before they are called.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so place() always has the signed-in user's id to post with.
        userId = signIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listShowsLoadingThenThePlaces() throws Exception {
        place("Home");
        place("Office");
        // Only create() and start() run here, so the loading state can be asserted before the rest
        // of the lifecycle proceeds.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertEquals(asList("progress"), shown());
        controller.postCreate(null).resume().visible();
        // The places arrive after an asynchronous request, so this waits rather than asserting
        // once.
        waitFor(() -> shown().equals(asList("Home", "Office")));
    }

    @Test
    public void placeAddedWithThePickerAppears() throws Exception {
        place("Home");
        start();
        // The add button starts the place picker, which answerStartedActivity then fills with
        // "Office" through pick().
        activity.findViewById(R.id.fabAddNewPlaces).performClick();
        answerStartedActivity(activity, PlaceAutocompleteActivity.class, picker -> pick(picker, "Office"));
        waitFor(() -> shown().equals(asList("Home", "Office")));
    }

    @Test
    public void placeEditedWithThePickerShowsTheNewAddress() throws Exception {
        place("Home");
        place("Office");
        start();
        // Row 1 is "Office"; editing it to "Shop" must leave "Home" first and unchanged.
        row(1).findViewById(R.id.btnEdit).performClick();
        answerStartedActivity(activity, PlaceAutocompleteActivity.class, picker -> pick(picker, "Shop"));
        waitFor(() -> shown().equals(asList("Home", "Shop")));
    }

    @Test
    public void placeIsDeletedAfterTheConfirmation() throws Exception {
        place("Home");
        place("Office");
        start();
        // Row 0 is "Home", so after the dialog's positive button only "Office" should remain.
        row(0).findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown().equals(asList("Office")));
    }

    @Test
    public void tapOnAPlaceOpensItsAreas() throws Exception {
        place("Home");
        // The id the server assigned is kept to check the place_id extra below.
        int office = place("Office");
        start();
        row(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AreaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Office", started.getStringExtra("place_name"));
        // The default of 0 makes a missing extra fail the check unless the server returned id 0.
        assertEquals(office, started.getIntExtra("place_id", 0));
    }

    @Test
    public void emptyListRefreshPullAndServerDown() throws Exception {
        start();
        // With no places, the empty state's first visible text is its message.
        assertEquals("No records available", shown().get(0));
        place("Home");
        // "Home" was added on the server after the screen loaded, so only the empty state's
        // Refresh button brings it in.
        button("Refresh").performClick();
        waitFor(() -> shown().equals(asList("Home")));
        place("Office");
        pull();
        assertEquals(asList("Home"), shown()); // the swipe spinner, no loading state
        waitFor(() -> shown().equals(asList("Home", "Office")));
        // Once the pulled list is shown, the swipe spinner must have been stopped.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // RestClient keeps the API in a static field; swapping it for a client bound to a closed
        // port makes the next pull fail.
        Field field = RestClient.class.getDeclaredField("retrofitInterface");
        field.setAccessible(true);
        Object api = field.get(null);
        try {
            field.set(null, atClosedPort(api));
            pull();
            waitFor(() -> shown().get(0).equals("Something went wrong"));
        } finally {
            // Restored in finally, so a failed wait cannot leave the failing client in place for
            // the retry below or for other tests.
            field.set(null, api);
        }
        // The API is reachable again, so Try again reloads both places.
        button("Try again").performClick();
        waitFor(() -> shown().equals(asList("Home", "Office")));
    }

    @Test
    public void placeEditedAfterTheScreenWasRecreatedUpdatesThatPlace() throws Exception {
        place("Home");
        place("Office");
        // The controller is kept because recreate() is needed later in this test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> !shown().contains("progress"));
        row(1).findViewById(R.id.btnEdit).performClick();
        // The picker is left unanswered; its intent and request code are captured so the result
        // can be delivered after recreation.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        activity = controller.recreate().get(); // a rotation while the picker is open
        // Built from the captured intent, so its result belongs to the request the old activity
        // made.
        PlaceAutocompleteActivity picked = Robolectric.buildActivity(PlaceAutocompleteActivity.class, picker.intent).setup().get();
        pick(picked, "Shop");
        // The result goes to the recreated activity with the original request code; "Office"
        // becoming "Shop" shows the edited row was remembered across recreation.
        shadowOf(activity).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, shadowOf(picked).getResultIntent());
        waitFor(() -> shown().equals(asList("Home", "Shop")));
    }

    @Test
    public void refusedListShowsTheErrorStateAndRefusedAddTheServersMessage() throws Exception {
        place("Home");
        start();
        // Deleting the account on the server makes the following list and add requests refused for
        // this user.
        TestSupport.post("delete_account.php", "email", PreferenceHelper.getInstance(activity).getPrefEmail());
        pull();
        waitFor(() -> shown().get(0).equals("Something went wrong"));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        activity.findViewById(R.id.fabAddNewPlaces).performClick();
        answerStartedActivity(activity, PlaceAutocompleteActivity.class, picker -> pick(picker, "Office"));
        // A refused add shows the server's message in a snackbar rather than the list's error
        // state.
        waitFor(() -> "Unknown user".equals(snackbarText(activity)));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    private int place(String address) throws Exception {
        // Returns the id the server assigns to the new place.
        return postForId("location_add.php", "user_id", userId, "address", address);
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until no progress bar is visible, so callers start from a loaded, empty or error
        // state.
        waitFor(() -> !shown().contains("progress"));
    }

    private static void pick(PlaceAutocompleteActivity picker, String name) {
        // The picker's fields are found by tag in its window; the same coordinates are used for
        // every pick.
        View form = picker.getWindow().getDecorView();
        ((EditText) form.findViewWithTag("name")).setText(name);
        ((EditText) form.findViewWithTag("latitude")).setText("51.5");
        ((EditText) form.findViewWithTag("longitude")).setText("-0.1");
        // Tapping ok returns the filled place to whichever activity started the picker.
        form.findViewWithTag("ok").performClick();
    }

    private View row(int position) {
        // Indexes the views the RecyclerView currently holds; with one or two short rows these
        // match the list positions.
        return ((RecyclerView) activity.findViewById(R.id.placesListRecyclerView)).getChildAt(position);
    }

    /** "progress" while loading, an error state's texts or the rows' names. */
    private List<String> shown() {
        // Starting at progressLayout covers the loading, error and list views together.
        List<String> texts = shown(activity.findViewById(R.id.progressLayout), new ArrayList<>());
        // Each row's Edit and Delete labels are dropped so a row counts only by its name, e.g.
        // ["Home", "Edit", "Delete"] becomes ["Home"].
        texts.removeAll(asList("Edit", "Delete"));
        return texts;
    }

    private static List<String> shown(View view, List<String> texts) {
        // Depth-first walk; a view that is not visible hides its whole subtree, so a hidden error
        // state adds nothing.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ProgressBar) {
                texts.add("progress");
            } else if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            // The instanceof check in the condition ends the loop at once for views that are not
            // groups.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private View button(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing the given string, ignoring case, so a
        // state's message can match as well as its button.
        activity.findViewById(R.id.progressLayout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(found.size() - 1); // the state's button comes after its texts
    }

    /** A user's pull reaches the listener that the screen registered. */
    private void pull() throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh on it runs
        // the screen's refresh without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /** The app's API from RestClient's own Retrofit, with a base URL where nothing listens. */
    private static Object atClosedPort(Object api) throws Exception {
        // The proxy's handler is an inner class whose this$0 field holds the Retrofit instance
        // that created the proxy.
        InvocationHandler handler = Proxy.getInvocationHandler(api);
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        // Port 0 lets the system choose a free port; the socket closes on leaving the try, so
        // nothing listens there when requests are made.
        try (ServerSocket socket = new ServerSocket(0)) {
            // newBuilder keeps the original Retrofit's other settings and only changes the base
            // URL.
            return ((Retrofit) retrofit.get(handler)).newBuilder()
                    .baseUrl("http://127.0.0.1:" + socket.getLocalPort() + "/").build()
                    .create(RestClient.RetrofitInterface.class);
        }
    }
}
