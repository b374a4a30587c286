/*
 * Binds UserInfoActivity's avatar image to its field and sends debounced clicks on the avatar row
 * to avatarClick. The image and the clickable row are separate views found by id in the root.
 * unbind clears the field, detaches the listener, and throws if it runs twice.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.veltatra.manager.R;

public class UserInfoActivity_ViewBinding implements Unbinder {

  private UserInfoActivity target;
  private View avatarView;

  public UserInfoActivity_ViewBinding(UserInfoActivity target){
    this(target, target.getWindow().getDecorView());
  }

  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source){
    this.target = target;
    // The lookup throws if sdv_avatar is missing or is not a SimpleDraweeView, and the description
    // string names the field in that error.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mAvatarView'", SimpleDraweeView.class);
    avatarView = Utils.findRequiredView(source, R.id.ll_avatar, "method 'avatarClick'");
    avatarView.setOnClickListener(new DebouncingOnClickListener(){
      @Override
      public void doClick(View source){
        target.avatarClick();
      }
    });
  }

  public void unbind(){
    final UserInfoActivity target = this.target;
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    // Clearing the field keeps the activity from holding on to the image view after the bindings
    // are released.
    target.mAvatarView = null;

    this.avatarView.setOnClickListener(null);
    this.avatarView = null;
  }
}
