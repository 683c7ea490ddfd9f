/*
 * Binds SettingsActivity to its layout by looking up each view by id and storing it in the
 * activity's fields. It also hooks the eight clickable rows to onViewClicked, which tells them
 * apart by id. Two of the rows are also stored as fields. unbind reverses all of this and may run
 * only once.
 */
package com.quavidex.cgenie.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.weidge.CircleRedDot;
import com.quavidex.cgenie.weidge.SwitchView;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; that null is how a second unbind is detected.
   */
  private SettingsActivity target;

  /**
   * Each clicked view is kept here so unbind can remove its listener, including rows that have no
   * field in the activity.
   */
  private View layResetPwdView;
  private View layFirmwareView;
  private View layEqView;
  private View layLeftView;
  private View layUpdateView;
  private View tvLoginOutView;
  private View laySkillsView;
  private View layProblemFeedbackView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Uses the window's decor view as the root of every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type; the quoted text
    // names the field in that error.
    target.imgLeft = Utils.findRequiredViewAsType(source, R.id.img_left, "field 'imgLeft'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.img_ali_cover, "field 'imgCover'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_ali_name, "field 'tvName'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvSppStatus = Utils.findRequiredViewAsType(source, R.id.tv_spp_status, "field 'tvSppStatus'", TextView.class);
    // lay_reset_pwd and lay_firmware serve both as fields and as click sources, so the view is
    // found once and then cast with a type check.
    view = Utils.findRequiredView(source, R.id.lay_reset_pwd, "field 'layResetPwd' and method 'onViewClicked'");
    target.layResetPwd = Utils.castView(view, R.id.lay_reset_pwd, "field 'layResetPwd'", LinearLayout.class);
    layResetPwdView = view;
    // DebouncingOnClickListener drops a click that follows another too closely; all eight
    // listeners pass the clicked view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_firmware, "field 'layFirmware' and method 'onViewClicked'");
    target.layFirmware = Utils.castView(view, R.id.lay_firmware, "field 'layFirmware'", LinearLayout.class);
    layFirmwareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.svSync = Utils.findRequiredViewAsType(source, R.id.sv_sync, "field 'svSync'", SwitchView.class);
    target.layRoot = Utils.findRequiredViewAsType(source, R.id.lay_root, "field 'layRoot'", LinearLayout.class);
    target.mCirclereddot = Utils.findRequiredViewAsType(source, R.id.circlereddot, "field 'mCirclereddot'", CircleRedDot.class);
    // From here on the rows are click sources only and no activity field is set.
    view = Utils.findRequiredView(source, R.id.lay_eq, "method 'onViewClicked'");
    layEqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    layLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_update, "method 'onViewClicked'");
    layUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_out, "method 'onViewClicked'");
    tvLoginOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_skills, "method 'onViewClicked'");
    laySkillsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_problem_feedback, "method 'onViewClicked'");
    layProblemFeedbackView = view;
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
    SettingsActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so that it no longer holds on to its views.
    target.imgLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.imgCover = null;
    target.tvName = null;
    target.tvVersion = null;
    target.tvSppStatus = null;
    target.layResetPwd = null;
    target.layFirmware = null;
    target.viewLine = null;
    target.svSync = null;
    target.layRoot = null;
    target.mCirclereddot = null;

    // Each listener is removed and its view reference is dropped.
    layResetPwdView.setOnClickListener(null);
    layResetPwdView = null;
    layFirmwareView.setOnClickListener(null);
    layFirmwareView = null;
    layEqView.setOnClickListener(null);
    layEqView = null;
    layLeftView.setOnClickListener(null);
    layLeftView = null;
    layUpdateView.setOnClickListener(null);
    layUpdateView = null;
    tvLoginOutView.setOnClickListener(null);
    tvLoginOutView = null;
    laySkillsView.setOnClickListener(null);
    laySkillsView = null;
    layProblemFeedbackView.setOnClickListener(null);
    layProblemFeedbackView = null;
  }
}
