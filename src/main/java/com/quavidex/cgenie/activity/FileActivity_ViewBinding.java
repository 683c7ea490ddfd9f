/*
 * Connects FileActivity to its layout. The constructor finds the back icon, the confirm text and
 * the file list by id and stores them in the activity's fields. It also routes clicks on the
 * confirm, left-layout and back views to onViewClicked. unbind() undoes this once, clearing the
 * fields and listeners; a second call throws.
 */
package com.quavidex.cgenie.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.cgenie.R;

public class FileActivity_ViewBinding implements Unbinder {
  private FileActivity target;

  private View tvConfirmView;
  private View layLeftView;
  private View tvBackView;

  @UiThread
  public FileActivity_ViewBinding(FileActivity target) {
    // The one-argument form searches the activity's whole decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileActivity_ViewBinding(final FileActivity target, View source) {
    this.target = target;

    View view;
    // A required view that is missing or of another type makes the lookup fail, and the quoted
    // text names the field in the error.
    target.mImgLeft = Utils.findRequiredViewAsType(source, R.id.img_left, "field 'mImgLeft'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mConfirm'", TextView.class);
    tvConfirmView = view;
    // The debouncing listener drops a click that arrives before the main thread has finished
    // handling the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.lvFile = Utils.findRequiredViewAsType(source, R.id.lw_file, "field 'lvFile'", ListView.class);
    // lay_left and tv_back have no field; each view is kept here only so unbind() can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    layLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    tvBackView = view;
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
    FileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind() call fail at the check above.
    this.target = null;

    target.mImgLeft = null;
    target.mConfirm = null;
    target.lvFile = null;

    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    layLeftView.setOnClickListener(null);
    layLeftView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
  }
}
