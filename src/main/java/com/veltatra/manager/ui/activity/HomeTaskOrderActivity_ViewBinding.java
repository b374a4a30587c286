/*
 * Connects HomeTaskOrderActivity to its layout by binding the recycler_view field; unbind clears
 * it and may run only once.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

/**
 *
 * 首页-任务工单
 */
public class HomeTaskOrderActivity_ViewBinding implements Unbinder {
  private HomeTaskOrderActivity target;

  public HomeTaskOrderActivity_ViewBinding(HomeTaskOrderActivity target) {
    // Uses the decor view as the root, so recycler_view must be in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  public HomeTaskOrderActivity_ViewBinding(HomeTaskOrderActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeTaskOrderActivity target = this.target;
    // A second unbind throws, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
