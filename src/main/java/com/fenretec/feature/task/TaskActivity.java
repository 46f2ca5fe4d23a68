/*
 * Shows the tasks of one area in a pull-to-refresh list. A ProgressLinearLayout switches between
 * loading, content, empty, network-error and server-error views. onCreate reads the area name,
 * area id and location id from the intent extras, then loads the list through prepareTaskList,
 * which checks connectivity before calling the dashboard API. The isSwipeRefresh flag is shared by
 * the swipe listener, the delete dialog and the callbacks: while it is set, the full-screen loader
 * is skipped. Add and edit screens are started with REQUEST_ADD_TASK, and an OK result reloads the
 * list. Any stored calls are cancelled in onDestroy.
 */
package com.fenretec.feature.task;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenretec.R;
import com.fenretec.feature.common.BaseAppCompatActivity;
import com.fenretec.retrofit.ApiResponse;
import com.fenretec.retrofit.RestClient;
import com.fenretec.retrofit.RetrofitHelper;
import com.fenretec.utils.PreferenceHelper;
import com.fenretec.utils.ProgressLinearLayout;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

import static com.fenretec.utils.Constants.INTENT_EXTRA_TASK;
import static com.fenretec.utils.Constants.PROGRESS_STATE_CONTENT;
import static com.fenretec.utils.Constants.PROGRESS_STATE_LOADING;
import static com.fenretec.utils.Constants.PROGRESS_STATE_NETWORK_ERROR;
import static com.fenretec.utils.Constants.PROGRESS_STATE_NO_RECORDS;
import static com.fenretec.utils.Constants.PROGRESS_STATE_SERVER_ERROR;
import static com.fenretec.utils.Constants.REQUEST_ADD_TASK;

/**
 * Implements TaskAdapter.ItemClickListener so the adapter built in the load callback can report
 * edit and delete taps back to this screen.
 */
public class TaskActivity extends BaseAppCompatActivity implements TaskAdapter.ItemClickListener {

    @BindView(R.id.appToolbar)
    Toolbar appToolbar;
    @BindView(R.id.taskListRecyclerView)
    RecyclerView taskListRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressLayout)
    ProgressLinearLayout progressLayout;
    @BindView(R.id.fabAddNewTask)
    FloatingActionButton fabAddNewTask;
    @BindView(R.id.linearMain)
    RelativeLayout linearMain;
    private LinearLayoutManager mLayoutManager;


    Context mContext;
    /**
     * Filled from the intent extras in onCreate; without extras the ids stay 0 and are sent to the
     * server as "0".
     */
    String selectedAreaName = null;
    int selectedAreaId = 0;
    int selectedPlaceId = 0;
    /**
     * Set when a load is started by a pull or a confirmed delete; cleared on load success, on
     * failure and by stopRefreshing.
     */
    private boolean isSwipeRefresh = false;

    TaskAdapter taskAdapter;
    List<Task> taskListResponse;

    /**
     * Kept so onDestroy can cancel them; each field holds only the latest call of its kind.
     */
    Call<ApiResponse<List<Task>>> dashboard;
    Call<ApiResponse> updateTaskRequest;
    Call<ApiResponse> addNewTask;
    Call<ApiResponse> deleteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        ButterKnife.bind(this);
        mContext = this;

        // Extras can be null when the screen is started without them, leaving the defaults above
        // and a null toolbar title.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedAreaName = bundle.getString("area_name");
            selectedAreaId = bundle.getInt("area_id");
            selectedPlaceId = bundle.getInt("location_id");
        }

        appToolbar.setTitle(selectedAreaName);
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // The layout manager and swipe listener are set before the first load so the success
        // callback has a configured list to attach its adapter to.
        prepareRecycleView();
        setSwipeRefreshLayout();
        prepareTaskList();
    }

    private void prepareRecycleView() {
        mLayoutManager = new LinearLayoutManager(mContext);
        taskListRecyclerView.setLayoutManager(mLayoutManager);
        taskListRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline pulls stop the spinner and show the network-error view without calling
                // the API.
                if (Utils.isInternetAvailable(mContext)) {
                    swipeRefreshLayout.setRefreshing(true);
                    isSwipeRefresh = true;
                    swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.progress_orange), ContextCompat.getColor(mContext, R.color.progress_green), ContextCompat.getColor(mContext, R.color.progress_red));
                    taskListRecyclerView.setVisibility(View.VISIBLE);
                    prepareTaskList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    progressState(PROGRESS_STATE_NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Every reload goes through here, from onCreate, a pull, a retry tap, a delete or an OK
     * activity result.
     */
    public void prepareTaskList() {
        if (Utils.isInternetAvailable(mContext)) {
            // The swipe spinner already shows progress, so only show the full loading state otherwise
            if (isSwipeRefresh != true) {
                progressState(PROGRESS_STATE_LOADING);
            }
            taskListApiCall();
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
     * Sends the stored user id and the area id as strings, e.g. area 7 becomes "7".
     */
    private void taskListApiCall() {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("area_id", String.valueOf(selectedAreaId));


        dashboard = RestClient.getInstance(mContext).getApi().dashboardTask(requestObject);
        new RetrofitHelper<>(mContext, dashboard, new RetrofitHelper.ApiCallback<List<Task>>() {
            @Override
            public void onSuccess(List<Task> response) {
                isSwipeRefresh = false;
                progressState(PROGRESS_STATE_CONTENT);
                swipeRefreshLayout.setRefreshing(false);

                taskListResponse = response;
                // A new adapter is built on each load and replaces the previous one, so the list
                // always mirrors the latest response.
                taskAdapter = new TaskAdapter(taskListResponse, TaskActivity.this);
                taskListRecyclerView.setAdapter(taskAdapter);

                // An empty list overrides the content state set just above, so the user sees the
                // no-records view with its refresh button instead of a blank list.
                if (response.size() == 0) {
                    progressState(PROGRESS_STATE_NO_RECORDS);
                }
            }

            // A failure with a server message is handled like one without; the message is not
            // shown here.
            @Override
            public void onFailure(String failureMessage) {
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
     * Shared retry handler for all three error views; isSwipeRefresh is not set, so
     * prepareTaskList also shows the full loading view.
     */
    View.OnClickListener progressStateErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            swipeRefreshLayout.setRefreshing(true);
            taskListRecyclerView.setVisibility(View.VISIBLE);
            prepareTaskList();
        }
    };

    /**
     * Compares the state constant ignoring case; a state matching none of the branches leaves the
     * layout unchanged.
     */
    private void progressState(String state) {
        if (state.equalsIgnoreCase(PROGRESS_STATE_NETWORK_ERROR)) {
            progressLayout.showError(R.drawable.ic_no_internet, getString(R.string.alertNoInternetConnection), getString(R.string.strAlertWifiOrCellularTurnedOn), getString(R.string.strTryAgain), progressStateErrorListener);
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_LOADING)) {
            progressLayout.showLoading();
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_CONTENT)) {
            progressLayout.showContent();
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_NO_RECORDS)) {
            progressLayout.showError(R.drawable.ic_no_records, getString(R.string.strAlertNoRecordAvailable), getString(R.string.strAlertTryToRefresh), getString(R.string.strRefresh), progressStateErrorListener);
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_SERVER_ERROR)) {
            progressLayout.showError(R.drawable.ic_error, getString(R.string.strAlertSomethingError), getString(R.string.strPleaseTryAgain), getString(R.string.strTryAgain), progressStateErrorListener);
        }
    }

    /**
     * Bound to the add button; the location and area ids let AddTaskActivity create the task in
     * this area, and onActivityResult reloads on success.
     */
    @OnClick(R.id.fabAddNewTask)
    public void addNewTask() {
        Intent redirectAddTask = new Intent(mContext, AddTaskActivity.class);
        redirectAddTask.putExtra("location_id", selectedPlaceId);
        redirectAddTask.putExtra("area_id", selectedAreaId);
        startActivityForResult(redirectAddTask, REQUEST_ADD_TASK);
    }


    /**
     * Posts the name with the user, location and area ids; success reloads the list, while
     * failures only show a snackbar and leave the list unchanged.
     */
    private void newTaskAdd(String taskName) {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("location_id", String.valueOf(selectedPlaceId));
        requestObject.put("area_id", String.valueOf(selectedAreaId));
        requestObject.put("name", taskName);

        addNewTask = RestClient.getInstance(mContext).getApi().addNewTask(requestObject);
        new RetrofitHelper<>(mContext, addNewTask, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                prepareTaskList();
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
        switch (item.getItemId()) {
            // The Up arrow closes the screen; the result of super is still returned for every
            // item.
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
    public void onItemClicked(int position, Task task) {

    }

    @Override
    public void onDeleteTask(final int position, final Task task) {
        new AlertDialog.Builder(mContext)
                .setMessage("Are you sure to delete this place?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The flag and spinner are set before the request so the reload after a
                        // successful delete skips the full-screen loader.
                        isSwipeRefresh = true;
                        swipeRefreshLayout.setRefreshing(true);
                        deleteSelectedTask(position, task);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Only the user id and the task's id are sent to the server.
     */
    private void deleteSelectedTask(int position, Task task) {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("task_id", String.valueOf(task.getId()));

        deleteTask = RestClient.getInstance(mContext).getApi().deleteTask(requestObject);
        new RetrofitHelper<>(mContext, deleteTask, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                SnackBarUtils.showConfirmationMessageOnly(linearMain, "Task deleted succesfully");
                // The reload clears the spinner and flag when it finishes.
                prepareTaskList();
            }

            @Override
            public void onFailure(String failureMessage) {
                // No reload follows a failed delete, so the spinner is stopped here.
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
    public void onEditTask(final int position, final Task task) {
        Intent redirectAddTask = new Intent(mContext, EditTaskActivity.class);
        redirectAddTask.putExtra(INTENT_EXTRA_TASK, task);
        // Uses the same request code as adding, so a successful edit reloads the list too.
        startActivityForResult(redirectAddTask, REQUEST_ADD_TASK);
    }


    @Override
    protected void onDestroy() {
        // Null checks skip call kinds that were never issued during this screen's life.
        if (dashboard != null) {
            dashboard.cancel();
        }
        if (updateTaskRequest != null) {
            updateTaskRequest.cancel();
        }
        if (addNewTask != null) {
            addNewTask.cancel();
        }
        if (deleteTask != null) {
            deleteTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both AddTaskActivity and EditTaskActivity are started with REQUEST_ADD_TASK, so an OK
        // result from either reloads the list. A cancelled result leaves it unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_TASK) {
            prepareTaskList();
        }

    }



}
