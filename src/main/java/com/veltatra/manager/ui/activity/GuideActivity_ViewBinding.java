/*
 * Connects GuideActivity to its layout: it binds the banner and the enter view and routes
 * debounced taps on the enter view to onEnterClick. unbind clears all three and is allowed once.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.veltatra.manager.R;

/**
 *
 * 引导页
 */
public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View enterClickView;

  public GuideActivity_ViewBinding(GuideActivity target) {
    // Searches from the decor view, so banner and tv_enter must be in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", ConvenientBanner.class);
    // tv_enter is both a field and a click target, so it is looked up once and cast.
    View viewEnter = Utils.findRequiredView(source, R.id.tv_enter, "field 'mEnterView' and method 'onEnterClick'");
    target.mEnterView = Utils.castView(viewEnter, R.id.tv_enter, "field 'mEnterView'", TextView.class);
    enterClickView = viewEnter;
    enterClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterClick();
      }
    });
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // Calling unbind twice throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBanner = null;
    target.mEnterView = null;

    enterClickView.setOnClickListener(null);
    enterClickView = null;
  }
}
