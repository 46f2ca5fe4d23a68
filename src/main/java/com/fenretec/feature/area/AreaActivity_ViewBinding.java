/*
 * Connects AreaActivity's annotated fields to views found under a root view, and wires the add
 * button to addNewArea. The one-argument constructor uses the window's decor view as that root.
 * Each lookup throws, naming the field, if the id is missing or the view has the wrong type.
 * unbind reverses this once, clearing the fields and the click listener, and a second call throws
 * IllegalStateException.
 */
package com.fenretec.feature.area;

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

public class AreaActivity_ViewBinding implements Unbinder {
  private AreaActivity target;

  /**
   * Keeps the add button so unbind can remove its click listener.
   */
  private View view2131755223;

  @UiThread
  public AreaActivity_ViewBinding(AreaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AreaActivity_ViewBinding(final AreaActivity target, View source) {
    this.target = target;

    View view;
    target.areaListRecyclerView = Utils.findRequiredViewAsType(source, R.id.areaListRecyclerView, "field 'areaListRecyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ProgressLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fabAddNewArea, "field 'fabAddNewArea' and method 'addNewArea'");
    target.fabAddNewArea = Utils.castView(view, R.id.fabAddNewArea, "field 'fabAddNewArea'", FloatingActionButton.class);
    view2131755223 = view;
    // ButterKnife's debouncing listener filters repeated clicks before calling addNewArea.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewArea();
      }
    });
    target.linearMain = Utils.findRequiredViewAsType(source, R.id.linearMain, "field 'linearMain'", RelativeLayout.class);
    target.appToolbar = Utils.findRequiredViewAsType(source, R.id.appToolbar, "field 'appToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above.
    this.target = null;

    target.areaListRecyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressLayout = null;
    target.fabAddNewArea = null;
    target.linearMain = null;
    target.appToolbar = null;

    view2131755223.setOnClickListener(null);
    view2131755223 = null;
  }
}
