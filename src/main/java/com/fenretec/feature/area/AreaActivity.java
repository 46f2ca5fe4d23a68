/*
 * Shows the areas of one place in a pull-to-refresh list, and lets the user add, rename and delete
 * them through server requests. onCreate reads the place from the intent extras, sets up the list
 * and the swipe listener, then loads the list. Each successful add, update or delete calls
 * prepareAreaList again, so the list is rebuilt from the server's reply rather than edited in
 * place. progressState switches a ProgressLinearLayout between loader, content and error screens.
 * The isSwipeRefresh flag decides whether a load shows that full-screen loader or only the swipe
 * spinner. Tapping an area opens TaskActivity for it, and onDestroy cancels any request still held
 * in the four Call fields.
 */
package com.fenretec.feature.area;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenretec.R;
import com.fenretec.feature.common.BaseAppCompatActivity;
import com.fenretec.feature.task.TaskActivity;
import com.fenretec.retrofit.ApiResponse;
import com.fenretec.retrofit.RestClient;
import com.fenretec.retrofit.RetrofitHelper;
import com.fenretec.utils.PreferenceHelper;
import com.fenretec.utils.ProgressLinearLayout;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

import static com.fenretec.utils.Constants.PROGRESS_STATE_CONTENT;
import static com.fenretec.utils.Constants.PROGRESS_STATE_LOADING;
import static com.fenretec.utils.Constants.PROGRESS_STATE_NETWORK_ERROR;
import static com.fenretec.utils.Constants.PROGRESS_STATE_NO_RECORDS;
import static com.fenretec.utils.Constants.PROGRESS_STATE_SERVER_ERROR;

/**
 * Class Name   : AreaActivity
 * Description  : This class is used to create sub areas of a defined place.
 */
public class AreaActivity extends BaseAppCompatActivity implements AreaAdapter.ItemClickListener {

    @BindView(R.id.areaListRecyclerView)
    RecyclerView areaListRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressLayout)
    ProgressLinearLayout progressLayout;
    @BindView(R.id.fabAddNewArea)
    FloatingActionButton fabAddNewArea;
    @BindView(R.id.linearMain)
    RelativeLayout linearMain;
    @BindView(R.id.appToolbar)
    Toolbar appToolbar;
    /**
     * Set to this activity in onCreate and used as the context for every request, preference
     * lookup and dialog.
     */
    Context mContext;
    String selectedPlaceName = null;
    int selectedPlaceId = 0;
    /**
     * Holds the list from the last successful load, which is handed straight to a new AreaAdapter
     * each time.
     */
    List<Area> areaListResponse;
    AreaAdapter areaAdapter;
    /**
     * Each Call field keeps the latest request of its kind so onDestroy can cancel it; starting
     * another request of the same kind replaces the reference, so only the newest is cancelled.
     */
    Call<ApiResponse<List<Area>>> dashboard;
    Call<ApiResponse> addNewArea;
    Call<ApiResponse> deleteArea;
    Call<ApiResponse> updateAreaRequest;
    private LinearLayoutManager mLayoutManager;
    private List<Area> areaList = new ArrayList<>();
    /**
     * True while the swipe spinner is already showing, so prepareAreaList skips the full-screen
     * loader. It is cleared when the list load ends and when a request fails.
     */
    private boolean isSwipeRefresh = false;
    /**
     * Listener for Progress State Error.
     */
    View.OnClickListener progressStateErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The spinner starts here, but isSwipeRefresh is not set, so prepareAreaList still
            // shows the full-screen loader unless a pull is already running.
            swipeRefreshLayout.setRefreshing(true);
            areaListRecyclerView.setVisibility(View.VISIBLE);
            prepareAreaList();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        ButterKnife.bind(this);
        mContext = this;

        // Without extras, selectedPlaceName stays null, so the toolbar has no title.
        // selectedPlaceId stays 0 and is sent as location_id "0".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedPlaceName = bundle.getString("place_name");
            selectedPlaceId = bundle.getInt("place_id");
        }
        appToolbar.setTitle(selectedPlaceName);
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The layout manager and refresh listener are set up before the first load, so the adapter
        // that the load's callback sets has a layout manager to lay out its rows.
        prepareRecycleView();
        setSwipeRefreshLayout();
        prepareAreaList();
    }

    /**
     * Prepare RecycleView for List of Areas.
     */
    private void prepareRecycleView() {
        mLayoutManager = new LinearLayoutManager(mContext);
        areaListRecyclerView.setLayoutManager(mLayoutManager);
        areaListRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Set Swipe Refresh Layout.
     */
    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while offline stops the spinner at once and shows the no-internet screen
                // instead of starting a request.
                if (Utils.isInternetAvailable(mContext)) {
                    swipeRefreshLayout.setRefreshing(true);
                    // Marking the load as a pull keeps prepareAreaList from covering the list with
                    // the full-screen loader while the spinner runs.
                    isSwipeRefresh = true;
                    swipeRefreshLayout.setColorSchemeColors(
                            ContextCompat.getColor(mContext, R.color.progress_orange),
                            ContextCompat.getColor(mContext, R.color.progress_green),
                            ContextCompat.getColor(mContext, R.color.progress_red)
                    );
                    areaListRecyclerView.setVisibility(View.VISIBLE);
                    prepareAreaList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    progressState(PROGRESS_STATE_NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Prepare Area List via API.
     */
    public void prepareAreaList() {
        // Called from onCreate, from the error-screen button, from a pull, and after a successful
        // add, update or delete. When offline it resets the spinner and the pull flag and shows
        // the no-internet screen, without contacting the server.
        if (Utils.isInternetAvailable(mContext)) {
            if (!isSwipeRefresh) {
                progressState(PROGRESS_STATE_LOADING);
            }
            areaListApiCall();
        } else {
            stopRefreshing();
            progressState(PROGRESS_STATE_NETWORK_ERROR);
        }
    }

    /** Stops the swipe spinner, so that the next load that is not a pull shows the loader again. */
    private void stopRefreshing() {
        isSwipeRefresh = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Area API Integration Calling API to get data with Parameters.
     */
    private void areaListApiCall() {
        // The request sends the stored user id and the place id as strings; for example, place id
        // 7 is sent as location_id "7".
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("location_id", String.valueOf(selectedPlaceId));
        dashboard = RestClient.getInstance(mContext).getApi().dashboardArea(requestObject);
        new RetrofitHelper<List<Area>>(mContext, dashboard, new RetrofitHelper.ApiCallback<List<Area>>() {
            @Override
            public void onSuccess(List<Area> response) {
                // Clearing the pull flag means the next load that is not a pull shows the
                // full-screen loader again.
                isSwipeRefresh = false;
                // Content is shown first and then replaced by the no-records screen when the list
                // is empty; that screen's refresh button reloads through
                // progressStateErrorListener.
                progressState(PROGRESS_STATE_CONTENT);
                swipeRefreshLayout.setRefreshing(false);
                AreaActivity.this.areaListResponse = response;
                // A new adapter is built on every load, so the rows always match the latest
                // response and the previous adapter is dropped.
                areaAdapter = new AreaAdapter(areaListResponse, AreaActivity.this);
                areaListRecyclerView.setAdapter(areaAdapter);
                if (response.size() == 0) {
                    progressState(PROGRESS_STATE_NO_RECORDS);
                }
            }

            @Override
            public void onFailure(String failureMessage) {
                // A failure that carries a message is handled like one without: the message is not
                // shown, and the server-error screen appears instead.
                onFailure();
            }

            @Override
            public void onFailure() {
                stopRefreshing();
                progressState(PROGRESS_STATE_SERVER_ERROR);
            }
        });
    }

    /**
     * Function for Progress View State Handler.
     *
     * @param state state of Progress View.
     */
    private void progressState(String state) {
        // Matches the state case-insensitively against the PROGRESS_STATE constants; an unknown
        // state leaves the layout unchanged. Every error screen, including no records, uses
        // progressStateErrorListener for its button, so each one retries the load.
        if (state.equalsIgnoreCase(PROGRESS_STATE_NETWORK_ERROR)) {
            progressLayout.showError(R.drawable.ic_no_internet,
                    getString(R.string.alertNoInternetConnection),
                    getString(R.string.strAlertWifiOrCellularTurnedOn),
                    getString(R.string.strTryAgain),
                    progressStateErrorListener);
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_LOADING)) {
            progressLayout.showLoading();
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_CONTENT)) {
            progressLayout.showContent();
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_NO_RECORDS)) {
            progressLayout.showError(R.drawable.ic_no_records,
                    getString(R.string.strAlertNoRecordAvailable),
                    getString(R.string.strAlertTryToRefresh),
                    getString(R.string.strRefresh),
                    progressStateErrorListener);
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_SERVER_ERROR)) {
            progressLayout.showError(R.drawable.ic_error,
                    getString(R.string.strAlertSomethingError),
                    getString(R.string.strPleaseTryAgain),
                    getString(R.string.strTryAgain),
                    progressStateErrorListener);
        }
    }


    /**
     * ButterKnife binds this to the add button, through the click listener that
     * AreaActivity_ViewBinding sets.
     */
    @OnClick(R.id.fabAddNewArea)
    public void addNewArea() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = this.getLayoutInflater();
        dialogBuilder.setTitle("Enter Area");
        // Reuses the task-entry dialog layout to take the area name.
        final View dialogView = inflater.inflate(R.layout.dialog_add_tasks, null);
        dialogBuilder.setView(dialogView);
        final EditText edtTaskname = dialogView.findViewById(R.id.edtTaskname);

        dialogBuilder.setPositiveButton("ENTER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // A blank or whitespace-only name sends nothing, though the dialog still closes.
                // Names are trimmed before sending, so "  Kitchen " is sent as "Kitchen".
                if (!edtTaskname.getText().toString().trim().isEmpty()) {
                    newAreaAdd(edtTaskname.getText().toString().trim());
                }
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the new name with the user and place ids. Adding never starts the spinner, so the
     * failure branches only show a snackbar, and success reloads the whole list.
     */
    private void newAreaAdd(String areaName) {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("location_id", String.valueOf(selectedPlaceId));
        requestObject.put("name", areaName);
        addNewArea = RestClient.getInstance(mContext).getApi().addNewArea(requestObject);
        new RetrofitHelper(mContext, addNewArea, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                prepareAreaList();
            }

            @Override
            public void onFailure(String failureMessage) {
                SnackBarUtils.showError(linearMain, failureMessage);
            }

            @Override
            public void onFailure() {
                SnackBarUtils.showServerError(linearMain);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the event still goes on to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onItemClicked(int position, Area area) {
        // Passes the tapped area's name, id and location id to TaskActivity under the keys that
        // screen reads.
        Intent redirectTasks = new Intent(mContext, TaskActivity.class);
        redirectTasks.putExtra("area_name", area.getName());
        redirectTasks.putExtra("area_id", area.getId());
        redirectTasks.putExtra("location_id", area.getLocationId());
        startActivity(redirectTasks);
    }

    @Override
    public void onDeleteArea(final int position, final Area area) {
        new AlertDialog.Builder(mContext)
                .setMessage("Are you sure to delete this place?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the flag together with the spinner means the reload after a
                        // successful delete keeps the list visible under the spinner instead of
                        // the full-screen loader.
                        isSwipeRefresh = true;
                        swipeRefreshLayout.setRefreshing(true);

                        deleteSelectedArea(position, area);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    private void deleteSelectedArea(int position, Area area) {
        // The delete request carries the user id and the area id, without the place id.
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("area_id", String.valueOf(area.getId()));
        deleteArea = RestClient.getInstance(mContext).getApi().deleteArea(requestObject);
        new RetrofitHelper(mContext, deleteArea, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                // The confirmation shows and the reload runs with isSwipeRefresh still set, so
                // only the spinner shows until the list load succeeds or fails and clears it.
                SnackBarUtils.showConfirmationMessageOnly(linearMain, "Area deleted succesfully");
                prepareAreaList();

            }

            @Override
            public void onFailure(String failureMessage) {
                // The failure branches must clear the spinner and the flag themselves, because no
                // list load follows to do it.
                stopRefreshing();
                SnackBarUtils.showError(linearMain, failureMessage);
            }

            @Override
            public void onFailure() {
                stopRefreshing();
                SnackBarUtils.showServerError(linearMain);
            }
        });
    }

    @Override
    public void onEditArea(final int position, final Area area) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = this.getLayoutInflater();
        dialogBuilder.setTitle("Update Area");
        final View dialogView = inflater.inflate(R.layout.dialog_add_tasks, null);
        dialogBuilder.setView(dialogView);
        final EditText edtTaskname = dialogView.findViewById(R.id.edtTaskname);
        // Prefills the dialog with the area's current name, so the user edits it rather than
        // retyping it.
        edtTaskname.setText(area.getName());
        dialogBuilder.setPositiveButton("ENTER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // As in the add dialog, a blank name sends nothing. Otherwise the spinner and flag
                // are set before the request, just as for a delete, so the reload after success
                // shows only the spinner.
                if (!edtTaskname.getText().toString().trim().isEmpty()) {
                    isSwipeRefresh = true;
                    swipeRefreshLayout.setRefreshing(true);
                    areaUpdate(edtTaskname.getText().toString().trim(), area.getId());

                }
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the trimmed new name with the user, place and area ids. The Integer id becomes its
     * decimal string, for example 12 becomes "12", and a null id would be sent as "null".
     */
    private void areaUpdate(String updateArea, Integer area_id) {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("location_id", String.valueOf(selectedPlaceId));
        requestObject.put("area_id", String.valueOf(area_id));
        requestObject.put("name", updateArea);
        updateAreaRequest = RestClient.getInstance(mContext).getApi().updateArea(requestObject);
        new RetrofitHelper(mContext, updateAreaRequest, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                prepareAreaList();
            }

            @Override
            public void onFailure(String failureMessage) {
                stopRefreshing();
                SnackBarUtils.showError(linearMain, failureMessage);
            }

            @Override
            public void onFailure() {
                stopRefreshing();
                SnackBarUtils.showServerError(linearMain);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest request of each kind that was started; a kind never started still
        // holds null and is skipped. super.onDestroy runs last.
        if (dashboard != null) {
            dashboard.cancel();
        }
        if (addNewArea != null) {
            addNewArea.cancel();
        }
        if (deleteArea != null) {
            deleteArea.cancel();
        }
        if (updateAreaRequest != null) {
            updateAreaRequest.cancel();
        }
        super.onDestroy();
    }
}
