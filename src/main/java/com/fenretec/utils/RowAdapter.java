/*
 * Inflates row_item for each holder. On binding, it sets the label from getLabel and three click
 * listeners that pass the holder's position and the bound item to the subclass hooks. The list is
 * the one handed in, read by index and size, so the rows reflect changes to it only after the
 * adapter is notified.
 */
package com.fenretec.utils;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenretec.R;

import java.util.List;

/**
 * A list of rows, each with a name, an edit and a delete button; the three list screens' adapters
 * say what a row shows and where its clicks go.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.RowHolder> {

    private final List<T> items;

    protected RowAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract String getLabel(T item);

    protected abstract void onRowClicked(int position, T item);

    protected abstract void onEditClicked(int position, T item);

    protected abstract void onDeleteClicked(int position, T item);

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to itself.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        final T item = items.get(position);
        holder.txtName.setText(getLabel(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a row that has moved since binding
                // reports where it is now, while item stays the one captured at bind time. The
                // position is NO_POSITION (-1) while the row is being removed or a data change
                // awaits layout.
                onRowClicked(holder.getAdapterPosition(), item);
            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClicked(holder.getAdapterPosition(), item);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked(holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final Button btnEdit;
        final Button btnDelete;

        RowHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
