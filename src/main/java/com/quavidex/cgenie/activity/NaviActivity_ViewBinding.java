/*
 * Connects NaviActivity's rvResult and tvEmpty fields to views in the given layout and sends
 * clicks on lay_left to onViewClicked. unbind undoes all of this and may run only once.
 */
package com.quavidex.cgenie.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.cgenie.R;

public class NaviActivity_ViewBinding implements Unbinder {
  private NaviActivity target;

  private View layLeftView;

  @UiThread
  public NaviActivity_ViewBinding(NaviActivity target) {
    // Looks the views up under the activity window's decor view, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NaviActivity_ViewBinding(final NaviActivity target, View source) {
    this.target = target;

    View view;
    target.rvResult = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'rvResult'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    // Kept so that unbind can remove this listener later.
    view = Utils.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    layLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NaviActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvResult = null;
    target.tvEmpty = null;

    layLeftView.setOnClickListener(null);
    layLeftView = null;
  }
}
