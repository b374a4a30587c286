package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

/**
 * Binds mRootView, the container that holds the pooled web view. Binding throws if the layout has
 * no view with that id.
 */
public class DWebViewActivity_ViewBinding implements Unbinder {
  private DWebViewActivity target;

  public DWebViewActivity_ViewBinding(DWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DWebViewActivity_ViewBinding(DWebViewActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
  }
}
