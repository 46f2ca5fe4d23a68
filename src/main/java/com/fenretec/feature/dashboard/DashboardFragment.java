/*
 * Shows the signed-in user's saved places in a RecyclerView, loaded from the dashboard endpoint by
 * user id. The user can add a place or change one through the full-screen place picker, delete one
 * after confirming, or open a place's areas screen. ProgressLinearLayout switches between loading,
 * content, empty, no-network and server-error views, and its error button reloads the list.
 * isSwipeRefresh decides whether a reload shows the full-screen loader or relies on the swipe
 * spinner; add, update and delete set it before their request so that the reload after success
 * runs under the spinner. selectedPlaceToUpdate carries the edited place's id from onEditPlace to
 * the picker result, and the pending calls are cancelled in onDestroy.
 */
package com.fenretec.feature.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.fenretec.R;
import com.fenretec.feature.area.AreaActivity;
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

import timber.log.Timber;

import static com.fenretec.utils.Constants.PROGRESS_STATE_CONTENT;
import static com.fenretec.utils.Constants.PROGRESS_STATE_LOADING;
import static com.fenretec.utils.Constants.PROGRESS_STATE_NETWORK_ERROR;
import static com.fenretec.utils.Constants.PROGRESS_STATE_NO_RECORDS;
import static com.fenretec.utils.Constants.PROGRESS_STATE_SERVER_ERROR;

public class DashboardFragment extends Fragment implements PlacesAdapter.ItemClickListener {

    @BindView(R.id.placesListRecyclerView)
    RecyclerView placesListRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressLayout)
    ProgressLinearLayout progressLayout;
    @BindView(R.id.fabAddNewPlaces)
    FloatingActionButton fabAddNewPlaces;
    @BindView(R.id.linearMain)
    RelativeLayout linearMain;


    Context mContext;
    /**
     * Holds the list from the most recent successful load; each load replaces it and the adapter
     * instead of merging into them.
     */
    List<Places> placesListResponse;
    PlacesAdapter placesAdapter;
    /**
     * Each call field keeps only the latest request of its kind, so onDestroy can cancel it; a
     * newer request of that kind overwrites the field.
     */
    Call<ApiResponse<List<Places>>> dashboard;
    Call<ApiResponse> updatePlace, addNewPlace, deleteSelectedPlace;

    /**
     * Id of the place being edited, with 0 meaning none; it is set in onEditPlace and reset after
     * a successful update.
     */
    int selectedPlaceToUpdate = 0;
    private LinearLayoutManager mLayoutManager;
    /**
     * While true, preparePlacesList skips the full-screen loading state because the swipe spinner
     * is already visible. It is cleared when the list load ends and when a request fails.
     */
    private boolean isSwipeRefresh = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the id saved in onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null) {
            selectedPlaceToUpdate = savedInstanceState.getInt("selectedPlaceToUpdate");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker's result may reach a recreated fragment, which must still know the place.
        outState.putInt("selectedPlaceToUpdate", selectedPlaceToUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ButterKnife.bind(this, view);
        mContext = getActivity();
        // The layout manager is set before any adapter is attached, and the refresh listener
        // before the first load; because isSwipeRefresh starts false, this first load shows the
        // full-screen loader.
        prepareRecycleView();
        setSwipeRefreshLayout();
        preparePlacesList();
        return view;
    }

    @OnClick(R.id.fabAddNewPlaces)
    public void AddNewPlaces() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(getActivity());
            // Request code 1 routes the picker's result to the add branch of onActivityResult. If
            // Play services are missing or need repair, the exception is caught and no picker
            // opens.
            startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }
    }

    private void prepareRecycleView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        placesListRecyclerView.setLayoutManager(mLayoutManager);
        placesListRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, the flag is set before preparePlacesList so that the full-screen
                // loader is skipped under the spinner. When offline, the flag stays false and the
                // no-network view is shown.
                if (Utils.isInternetAvailable(mContext)) {
                    swipeRefreshLayout.setRefreshing(true);
                    isSwipeRefresh = true;
                    swipeRefreshLayout.setColorSchemeColors(
                            ContextCompat.getColor(mContext, R.color.progress_orange),
                            ContextCompat.getColor(mContext, R.color.progress_green),
                            ContextCompat.getColor(mContext, R.color.progress_red));
                    placesListRecyclerView.setVisibility(View.VISIBLE);
                    preparePlacesList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    progressState(PROGRESS_STATE_NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * Shared retry action for the three error views. It starts the spinner but leaves
     * isSwipeRefresh false, so preparePlacesList also shows the full-screen loader.
     */
    View.OnClickListener progressStateErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            swipeRefreshLayout.setRefreshing(true);
            placesListRecyclerView.setVisibility(View.VISIBLE);
            preparePlacesList();
        }
    };

    /**
     * State names are compared case-insensitively; a string matching none of the five constants
     * leaves the view unchanged.
     */
    private void progressState(String state) {
        if (state.equalsIgnoreCase(PROGRESS_STATE_NETWORK_ERROR)) {
            progressLayout.showError(R.drawable.ic_no_internet, getString(R.string.alertNoInternetConnection),
                    getString(R.string.strAlertWifiOrCellularTurnedOn), getString(R.string.strTryAgain), progressStateErrorListener);
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_LOADING)) {
            progressLayout.showLoading();
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_CONTENT)) {
            progressLayout.showContent();
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_NO_RECORDS)) {
            progressLayout.showError(R.drawable.ic_no_records, getString(R.string.strAlertNoRecordAvailable),
                    getString(R.string.strAlertTryToRefresh), getString(R.string.strRefresh), progressStateErrorListener);
        } else if (state.equalsIgnoreCase(PROGRESS_STATE_SERVER_ERROR)) {
            progressLayout.showError(R.drawable.ic_error, getString(R.string.strAlertSomethingError),
                    getString(R.string.strPleaseTryAgain), getString(R.string.strTryAgain), progressStateErrorListener);
        }
    }

    /**
     * The single reload path, used on first open, on swipe, on retry and after each add, update or
     * delete succeeds.
     */
    public void preparePlacesList() {
        if (Utils.isInternetAvailable(mContext)) {
            if (!isSwipeRefresh) {
                progressState(PROGRESS_STATE_LOADING);
            }
            placesListApiCall();
        } else {
            // Clears the flag as well as the spinner, so the next load that is not a pull shows
            // the loader again.
            stopRefreshing();
            progressState(PROGRESS_STATE_NETWORK_ERROR);
        }
    }

    /** Stops the swipe spinner, so that the next load that is not a pull shows the loader again. */
    private void stopRefreshing() {
        isSwipeRefresh = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    private void placesListApiCall() {
        HashMap<String, String> requestObject = new HashMap<>();
        // The user id comes from stored preferences and is the only request field.
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        dashboard = RestClient.getInstance(mContext).getApi().dashboard(requestObject);
        new RetrofitHelper<>(mContext, dashboard, new RetrofitHelper.ApiCallback<List<Places>>() {
            @Override
            public void onSuccess(List<Places> response) {
                isSwipeRefresh = false;
                // The content view is shown first and the adapter is replaced; an empty response
                // then switches straight to the no-records view, whose button reloads the list.
                progressState(PROGRESS_STATE_CONTENT);
                swipeRefreshLayout.setRefreshing(false);
                placesListResponse = response;
                // A new adapter is built on every load, with this fragment receiving the item,
                // edit and delete clicks.
                placesAdapter = new PlacesAdapter(getActivity(), placesListResponse, DashboardFragment.this);
                placesListRecyclerView.setAdapter(placesAdapter);
                if (response.size() == 0) {
                    progressState(PROGRESS_STATE_NO_RECORDS);
                }
            }

            @Override
            public void onFailure(String failureMessage) {
                // A failure that carries a message is handled exactly like one without it; the
                // text is not shown and the server-error view appears.
                onFailure();
            }

            @Override
            public void onFailure() {
                stopRefreshing();
                progressState(PROGRESS_STATE_SERVER_ERROR);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code 1: new place, request code 2: edit the selected place
        if (requestCode == 1) {
            // On success with a connection, the flag and spinner are set before the request, so
            // the reload that follows a successful add stays under the spinner. Offline, no
            // request is sent. Any other result, such as a cancelled picker, does nothing.
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.e("Tag", "Place: " + place.getName() + place.getLatLng().latitude + "longitude: " + place.getLatLng().longitude);
                if (Utils.isInternetAvailable(mContext)) {
                    isSwipeRefresh = true;
                    swipeRefreshLayout.setRefreshing(true);
                    addNewPlace(place.getName(), place.getLatLng().latitude, place.getLatLng().longitude);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e("Tag", status.getStatusMessage());
            }
        }
        if (requestCode == 2) {
            // Same flow as the add branch, but it updates the place whose id onEditPlace stored in
            // selectedPlaceToUpdate.
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.e("Tag", "Place: " + place.getName() + place.getLatLng().latitude + "longitude: " + place.getLatLng().longitude);
                if (Utils.isInternetAvailable(mContext)) {
                    isSwipeRefresh = true;
                    swipeRefreshLayout.setRefreshing(true);
                    updatePlace(place.getName(), place.getLatLng().latitude, place.getLatLng().longitude);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.e("Tag", status.getStatusMessage());
            }
        }
    }

    /**
     * Sends the stored id together with the picked name and coordinates, all as strings; a
     * latitude of 12.5 is sent as "12.5" under "lat".
     */
    private void updatePlace(CharSequence name, double latitude, double longitude) {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("location_id", String.valueOf(selectedPlaceToUpdate));
        requestObject.put("address", name.toString());
        requestObject.put("lat", String.valueOf(latitude));
        requestObject.put("long", String.valueOf(longitude));
        updatePlace = RestClient.getInstance(mContext).getApi().updatePlace(requestObject);
        new RetrofitHelper<>(mContext, updatePlace, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                // The id is cleared before reloading; isSwipeRefresh is still true from
                // onActivityResult, so the reload shows no full-screen loader.
                selectedPlaceToUpdate = 0;
                preparePlacesList();
            }

            @Override
            public void onFailure(String failureMessage) {
                // On failure the spinner and flag are cleared and the list is left as it was, with
                // only a snackbar on linearMain.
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

    /**
     * Same request as updatePlace without a location_id, so the server receives a new place rather
     * than a change to an existing one.
     */
    private void addNewPlace(CharSequence name, double latitude, double longitude) {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        requestObject.put("address", name.toString());
        requestObject.put("lat", String.valueOf(latitude));
        requestObject.put("long", String.valueOf(longitude));
        addNewPlace = RestClient.getInstance(mContext).getApi().addNewPlace(requestObject);
        new RetrofitHelper<>(mContext, addNewPlace, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                preparePlacesList();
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
    public void onItemClicked(int position, Places places) {
        // The position is only logged; the areas screen receives the place's address and id as
        // extras.
        Timber.e("position== " + position);
        Intent redirectAreas = new Intent(getActivity(), AreaActivity.class);
        redirectAreas.putExtra("place_name", places.getAddress());
        redirectAreas.putExtra("place_id", places.getId());
        getActivity().startActivity(redirectAreas);
    }

    @Override
    public void onDeletePlace(final int position, final Places places) {
        // Nothing is sent until DELETE is pressed; the flag and spinner are set first, so the
        // reload after deletion runs under the spinner.
        new AlertDialog.Builder(mContext)
                .setMessage("Are you sure to delete this place?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isSwipeRefresh = true;
                        swipeRefreshLayout.setRefreshing(true);
                        deleteSelectedPlace(position, places);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onEditPlace(int position, Places places) {
        try {
            // The id must be stored before the picker opens, because the result arrives later in
            // onActivityResult carrying no reference to the place.
            selectedPlaceToUpdate = places.getId();
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(getActivity());
            startActivityForResult(intent, 2);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }
    }

    private void deleteSelectedPlace(int position, Places places) {
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
        // The request identifies the place only by its id together with the user id.
        requestObject.put("location_id", String.valueOf(places.getId()));
        deleteSelectedPlace = RestClient.getInstance(mContext).getApi().deletePlace(requestObject);
        new RetrofitHelper<>(mContext, deleteSelectedPlace, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                // The confirmation is shown first, then the list reloads so the deleted place
                // disappears.
                SnackBarUtils.showConfirmationMessageOnly(linearMain, "Place deleted succesfully");
                preparePlacesList();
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
    public void onDestroy() {
        // Each call is null if no request of that kind was made by this instance, hence the
        // individual checks.
        if (dashboard != null) {
            dashboard.cancel();
        }

        if (updatePlace != null) {
            updatePlace.cancel();
        }

        if (addNewPlace != null) {
            addNewPlace.cancel();
        }

        if (deleteSelectedPlace != null) {
            deleteSelectedPlace.cancel();
        }

        super.onDestroy();
    }
}
