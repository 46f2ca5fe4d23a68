/*
 * Binds each Places to a RowAdapter row labelled with its address. It forwards row, edit and
 * delete clicks, with the row's adapter position, to one ItemClickListener.
 */
package com.fenretec.feature.dashboard;

import android.content.Context;

import com.fenretec.utils.RowAdapter;

import java.util.List;

/**
 * The rows of DashboardFragment's list of places.
 */
public class PlacesAdapter extends RowAdapter<Places> {

    private final ItemClickListener listener;

    public PlacesAdapter(Context context, List<Places> places, ItemClickListener listener) {
        super(places);
        this.listener = listener;
    }

    @Override
    protected String getLabel(Places places) {
        // The address is the only text a row shows, so two places with the same address look alike
        // in the list.
        return places.getAddress();
    }

    @Override
    protected void onRowClicked(int position, Places places) {
        listener.onItemClicked(position, places);
    }

    @Override
    protected void onEditClicked(int position, Places places) {
        listener.onEditPlace(position, places);
    }

    @Override
    protected void onDeleteClicked(int position, Places places) {
        listener.onDeletePlace(position, places);
    }

    /**
     * Implemented by the screen that shows the list. Each callback gets the clicked row's position
     * and its Places.
     */
    public interface ItemClickListener {
        void onItemClicked(int position, Places places);

        void onDeletePlace(int position, Places places);

        void onEditPlace(int position, Places places);
    }
}
