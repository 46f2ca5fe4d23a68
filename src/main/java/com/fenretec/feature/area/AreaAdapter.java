/*
 * Binds each Area to a RowAdapter row labelled with its name. It forwards the row's three clicks
 * (the row itself, edit and delete) to one ItemClickListener, together with the row's adapter
 * position.
 */
package com.fenretec.feature.area;

import com.fenretec.utils.RowAdapter;

import java.util.List;

/**
 * The rows of AreaActivity's list of areas.
 */
public class AreaAdapter extends RowAdapter<Area> {

    private final ItemClickListener listener;

    public AreaAdapter(List<Area> areas, ItemClickListener listener) {
        super(areas);
        this.listener = listener;
    }

    @Override
    protected String getLabel(Area area) {
        return area.getName();
    }

    @Override
    protected void onRowClicked(int position, Area area) {
        listener.onItemClicked(position, area);
    }

    @Override
    protected void onEditClicked(int position, Area area) {
        listener.onEditArea(position, area);
    }

    @Override
    protected void onDeleteClicked(int position, Area area) {
        listener.onDeleteArea(position, area);
    }

    /**
     * Implemented by the screen that owns the list. Each callback gets the clicked row's current
     * position and the Area bound to that row.
     */
    public interface ItemClickListener {
        void onItemClicked(int position, Area area);

        void onDeleteArea(int position, Area area);

        void onEditArea(int position, Area area);
    }
}
