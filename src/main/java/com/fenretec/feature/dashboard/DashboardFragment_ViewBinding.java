/*
 * Binds DashboardFragment's five view fields to views found under the given root view, and routes
 * clicks on the add button to AddNewPlaces through a debouncing listener. unbind reverses this by
 * clearing those fields and the listener, and it may run only once per binding.
 */
package com.fenretec.feature.dashboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenretec.R;
import com.fenretec.utils.ProgressLinearLayout;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  /**
   * Keeps the add button so that unbind can detach its click listener after the fragment's field
   * has been cleared.
   */
  private View view2131755312;

  @UiThread
  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or has the wrong type, and the error message names
    // the field.
    target.placesListRecyclerView = Utils.findRequiredViewAsType(source, R.id.placesListRecyclerView, "field 'placesListRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ProgressLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fabAddNewPlaces, "field 'fabAddNewPlaces' and method 'AddNewPlaces'");
    target.fabAddNewPlaces = Utils.castView(view, R.id.fabAddNewPlaces, "field 'fabAddNewPlaces'", FloatingActionButton.class);
    view2131755312 = view;
    // The debouncing listener filters out rapid repeat clicks before calling AddNewPlaces.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.AddNewPlaces();
      }
    });
    target.linearMain = Utils.findRequiredViewAsType(source, R.id.linearMain, "field 'linearMain'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardFragment target = this.target;
    // target is nulled right after this check, so a second unbind call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placesListRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressLayout = null;
    target.fabAddNewPlaces = null;
    target.linearMain = null;

    view2131755312.setOnClickListener(null);
    view2131755312 = null;
  }
}
