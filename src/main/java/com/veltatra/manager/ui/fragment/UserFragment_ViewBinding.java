/*
 * Connects UserFragment to its layout by looking up the avatar and version views by id and
 * attaching a debouncing click listener to six menu views, each calling one handler. The views are
 * kept in fields so unbind can detach the listeners and drop the references. A missing required id
 * makes the lookup throw, so the layout must contain every one.
 */
package com.veltatra.manager.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.veltatra.manager.R;

public class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  /**
   * Kept only so that unbind can remove this view's listener.
   */
  private View userInfoView;

  private View checkVersionView;

  private View clearCacheView;

  private View uploadLogView;

  private View aboutView;

  private View logoutView;

  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_user_info, "method 'userInfoClick'");
    userInfoView = view;
    // The debouncing listener lets a quick double tap run the handler once, so a menu page is not
    // opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_check_version, "method 'checkVersionClick'");
    checkVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkVersionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'clearCacheClick'");
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCacheClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_upload_log, "method 'uploadLogClick'");
    uploadLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadLogClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about, "method 'aboutClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onLogoutClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is already cleared. The fragment's view fields are
    // cleared first, then each listener is detached.
    UserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mVersionView = null;

    // Detaching the listeners drops their references to the fragment, which they captured through
    // target.
    userInfoView.setOnClickListener(null);
    userInfoView = null;
    checkVersionView.setOnClickListener(null);
    checkVersionView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    uploadLogView.setOnClickListener(null);
    uploadLogView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
