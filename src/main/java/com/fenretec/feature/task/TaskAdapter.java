/*
 * Binds each Task to a RowAdapter row labelled with its name. It forwards row, edit and delete
 * clicks, with the row's adapter position, to one ItemClickListener.
 */
package com.fenretec.feature.task;

import com.fenretec.utils.RowAdapter;

import java.util.List;

/**
 * The rows of TaskActivity's list of tasks.
 */
public class TaskAdapter extends RowAdapter<Task> {

    private final ItemClickListener listener;

    public TaskAdapter(List<Task> tasks, ItemClickListener listener) {
        super(tasks);
        this.listener = listener;
    }

    @Override
    protected String getLabel(Task task) {
        return task.getName();
    }

    @Override
    protected void onRowClicked(int position, Task task) {
        listener.onItemClicked(position, task);
    }

    @Override
    protected void onEditClicked(int position, Task task) {
        listener.onEditTask(position, task);
    }

    @Override
    protected void onDeleteClicked(int position, Task task) {
        listener.onDeleteTask(position, task);
    }

    /**
     * Implemented by the screen that owns the list. Each callback gets the clicked row's current
     * position and the Task bound to that row.
     */
    public interface ItemClickListener {
        void onItemClicked(int position, Task task);

        void onDeleteTask(int position, Task task);

        void onEditTask(int position, Task task);
    }
}
