/*
 * Connects OtaActivity's fields to the views in its layout and sends clicks on three views to the
 * activity's single onViewClicked. The constructors look each id up and fail with the quoted field
 * or method name if the id is missing or has the wrong type. unbind nulls every bound field,
 * detaches the three listeners, and throws if called again.
 */
package com.quavidex.cgenie.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.cgenie.R;

public class OtaActivity_ViewBinding implements Unbinder {
  private OtaActivity target;

  /**
   * These three view references are kept only so unbind can clear their click listeners.
   */
  private View rlAllupdateView;

  private View layLeftView;

  private View tvLocalfileView;

  @UiThread
  public OtaActivity_ViewBinding(OtaActivity target) {
    // Searches under the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtaActivity_ViewBinding(final OtaActivity target, View source) {
    this.target = target;

    View view;
    target.mImgLeft = Utils.findRequiredViewAsType(source, R.id.img_left, "field 'mImgLeft'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mTv_device_address_content = Utils.findRequiredViewAsType(source, R.id.tv_device_address_content, "field 'mTv_device_address_content'", TextView.class);
    target.mTv_device_status_content = Utils.findRequiredViewAsType(source, R.id.tv_device_status_content, "field 'mTv_device_status_content'", TextView.class);
    target.mTv_device_version_content = Utils.findRequiredViewAsType(source, R.id.tv_device_version_content, "field 'mTv_device_version_content'", TextView.class);
    target.mTv_device_rom_version_content = Utils.findRequiredViewAsType(source, R.id.tv_device_rom_version_content, "field 'mTv_device_rom_version_content'", TextView.class);
    target.mTv_otafile_rom_version_content = Utils.findRequiredViewAsType(source, R.id.tv_otafile_rom_version_content, "field 'mTv_otafile_rom_version_content'", TextView.class);
    target.mTv_otafile_version_content = Utils.findRequiredViewAsType(source, R.id.tv_otafile_version_content, "field 'mTv_otafile_version_content'", TextView.class);
    target.mTv_idle = Utils.findRequiredViewAsType(source, R.id.tv_idle, "field 'mTv_idle'", TextView.class);
    target.mPb_progress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mPb_progress'", ProgressBar.class);
    // rl_allupdate is used twice: it is cast and stored in mRl_allupdate, and it also gets a click
    // listener.
    view = Utils.findRequiredView(source, R.id.rl_allupdate, "field 'mRl_allupdate' and method 'onViewClicked'");
    target.mRl_allupdate = Utils.castView(view, R.id.rl_allupdate, "field 'mRl_allupdate'", RelativeLayout.class);
    rlAllupdateView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before forwarding to
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTv_allupdate = Utils.findRequiredViewAsType(source, R.id.tv_allupdate, "field 'mTv_allupdate'", TextView.class);
    target.mTv_selectfile = Utils.findRequiredViewAsType(source, R.id.tv_selectfile, "field 'mTv_selectfile'", TextView.class);
    target.mTv_allupdate_above = Utils.findRequiredViewAsType(source, R.id.tv_allupdate_above, "field 'mTv_allupdate_above'", TextView.class);
    // lay_left and tv_localfile have no field and only forward clicks. Because all three views
    // call the same onViewClicked, that method must tell them apart by view id.
    view = Utils.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    layLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_localfile, "method 'onViewClicked'");
    tvLocalfileView = view;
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
    OtaActivity target = this.target;
    // Clearing target first makes any later unbind throw instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgLeft = null;
    target.mTitle = null;
    target.mTv_device_address_content = null;
    target.mTv_device_status_content = null;
    target.mTv_device_version_content = null;
    target.mTv_device_rom_version_content = null;
    target.mTv_otafile_rom_version_content = null;
    target.mTv_otafile_version_content = null;
    target.mTv_idle = null;
    target.mPb_progress = null;
    target.mRl_allupdate = null;
    target.mTv_allupdate = null;
    target.mTv_selectfile = null;
    target.mTv_allupdate_above = null;

    // Removing the listeners drops their references to the activity held through target.
    rlAllupdateView.setOnClickListener(null);
    rlAllupdateView = null;
    layLeftView.setOnClickListener(null);
    layLeftView = null;
    tvLocalfileView.setOnClickListener(null);
    tvLocalfileView = null;
  }
}
