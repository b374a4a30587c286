package com.veltatra.manager.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.veltatra.manager.R;

/**
 * This binds two views and six click handlers into UserFragment. The handlers use
 * DebouncingOnClickListener, which drops quick repeat clicks.
 */
public class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  /**
   * Each view field keeps the view a listener was set on, so unbind() can clear that listener
   * again.
   */
  private View view2131362699;

  private View view2131362443;

  private View view2131362445;

  private View view2131362698;

  private View view2131362625;

  private View view2131362664;

  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_user_info, "method 'userInfoClick'");
    view2131362699 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_check_version, "method 'checkVersionClick'");
    view2131362443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkVersionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'clearCacheClick'");
    view2131362445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCacheClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_upload_log, "method 'uploadLogClick'");
    view2131362698 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadLogClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about, "method 'aboutClick'");
    view2131362625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onLogoutClick'");
    view2131362664 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mVersionView = null;

    // Clearing the listeners stops these views from keeping the fragment reachable through its
    // click handlers.
    view2131362699.setOnClickListener(null);
    view2131362699 = null;
    view2131362443.setOnClickListener(null);
    view2131362443 = null;
    view2131362445.setOnClickListener(null);
    view2131362445 = null;
    view2131362698.setOnClickListener(null);
    view2131362698 = null;
    view2131362625.setOnClickListener(null);
    view2131362625 = null;
    view2131362664.setOnClickListener(null);
    view2131362664 = null;
  }
}
