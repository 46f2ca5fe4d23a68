/*
 * Looks up each bound view of TaskActivity in a root view and stores it in the matching activity
 * field, failing when a required id is missing or has the wrong type. It also wires the add-task
 * button to addNewTask. unbind reverses this by nulling the fields and removing the click
 * listener.
 */
package com.fenretec.feature.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenretec.R;
import com.fenretec.utils.ProgressLinearLayout;

public class TaskActivity_ViewBinding implements Unbinder {
  private TaskActivity target;

  private View fabAddNewTaskView;

  @UiThread
  public TaskActivity_ViewBinding(TaskActivity target) {
    // Uses the window's decor view as root, so setContentView must have run before binding, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskActivity_ViewBinding(final TaskActivity target, View source) {
    this.target = target;

    View view;
    target.appToolbar = Utils.findRequiredViewAsType(source, R.id.appToolbar, "field 'appToolbar'", Toolbar.class);
    target.taskListRecyclerView = Utils.findRequiredViewAsType(source, R.id.taskListRecyclerView, "field 'taskListRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ProgressLinearLayout.class);
    // The button is looked up as a plain View first so the same view gets the listener and is kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.fabAddNewTask, "field 'fabAddNewTask' and method 'addNewTask'");
    target.fabAddNewTask = Utils.castView(view, R.id.fabAddNewTask, "field 'fabAddNewTask'", FloatingActionButton.class);
    fabAddNewTaskView = view;
    // A debouncing listener, so a rapid double tap does not start AddTaskActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewTask();
      }
    });
    target.linearMain = Utils.findRequiredViewAsType(source, R.id.linearMain, "field 'linearMain'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appToolbar = null;
    target.taskListRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressLayout = null;
    target.fabAddNewTask = null;
    target.linearMain = null;

    fabAddNewTaskView.setOnClickListener(null);
    fabAddNewTaskView = null;
  }
}
