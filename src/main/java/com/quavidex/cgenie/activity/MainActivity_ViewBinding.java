/*
 * Connects MainActivity to its layout. The constructor finds twelve views by id and assigns them
 * to the activity's fields. It then attaches click handlers to five views (play/pause, the left
 * and right layouts, previous and next), and all of them forward to onViewClicked. The click views
 * are also kept in this object so unbind() can detach their listeners. unbind() may run only once:
 * it nulls every bound field and listener and throws if called again.
 */
package com.quavidex.cgenie.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavidex.cgenie.R;
import com.quavidex.cgenie.weidge.BannerView;
import com.quavidex.cgenie.weidge.VoiceChromeView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View ivPlayPauseView;
  private View layLeftView;
  private View layRightView;
  private View ivPreView;
  private View ivNextView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the decor view, so the activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is absent or the view is not the expected class; the description
    // string names the field in that error.
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvRequest = Utils.findRequiredViewAsType(source, R.id.tv_request, "field 'tvRequest'", TextView.class);
    target.lvTip = Utils.findRequiredViewAsType(source, R.id.lv_tip, "field 'lvTip'", ListView.class);
    target.layShow = Utils.findRequiredViewAsType(source, R.id.lay_show, "field 'layShow'", LinearLayout.class);
    target.layResult = Utils.findRequiredViewAsType(source, R.id.lay_result, "field 'layResult'", LinearLayout.class);
    // VoiceChromeView and BannerView are the app's own widgets from the weidge package and are
    // looked up and cast like platform views.
    target.mVoiceChromeView = Utils.findRequiredViewAsType(source, R.id.voiceChromeView, "field 'mVoiceChromeView'", VoiceChromeView.class);
    target.mImg_sppconnect_status = Utils.findRequiredViewAsType(source, R.id.img_sppconnect_status, "field 'mImg_sppconnect_status'", ImageView.class);
    target.mBannerView = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'mBannerView'", BannerView.class);
    target.ivBanner = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'ivBanner'", ImageView.class);
    target.llBanner = Utils.findRequiredViewAsType(source, R.id.ll_banner, "field 'llBanner'", LinearLayout.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    // ivPlayPause is the only view that is both stored in a field and given a click handler;
    // castView checks its type after the plain lookup.
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'ivPlayPause' and method 'onViewClicked'");
    target.ivPlayPause = Utils.castView(view, R.id.iv_play_pause, "field 'ivPlayPause'", ImageView.class);
    ivPlayPauseView = view;
    // The debouncing listener ignores further clicks until the main thread has processed the
    // current one, so a second tap that lands before then is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The other four click targets have no fields; each is kept in its own member only so unbind()
    // can reach it.
    view = Utils.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    layLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_right, "method 'onViewClicked'");
    layRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pre, "method 'onViewClicked'");
    ivPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "method 'onViewClicked'");
    ivNextView = view;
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
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first ensures that a repeated unbind() reaches the exception above.
    this.target = null;

    // Fields are nulled so the activity no longer references the views after unbinding.
    target.tvResult = null;
    target.tvRequest = null;
    target.lvTip = null;
    target.layShow = null;
    target.layResult = null;
    target.mVoiceChromeView = null;
    target.mImg_sppconnect_status = null;
    target.mBannerView = null;
    target.ivBanner = null;
    target.llBanner = null;
    target.tvInfo = null;
    target.ivPlayPause = null;

    // Listeners are removed so the views stop holding the anonymous handlers, which reference the
    // activity.
    ivPlayPauseView.setOnClickListener(null);
    ivPlayPauseView = null;
    layLeftView.setOnClickListener(null);
    layLeftView = null;
    layRightView.setOnClickListener(null);
    layRightView = null;
    ivPreView.setOnClickListener(null);
    ivPreView = null;
    ivNextView.setOnClickListener(null);
    ivNextView = null;
  }
}
