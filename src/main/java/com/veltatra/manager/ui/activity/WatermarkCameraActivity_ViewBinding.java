/*
 * Assigns WatermarkCameraActivity's recycler view field from the view with id recycler_view,
 * searching the window's decor view when no root is given. unbind clears the field again.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class WatermarkCameraActivity_ViewBinding implements Unbinder {
  private WatermarkCameraActivity target;

  public WatermarkCameraActivity_ViewBinding(WatermarkCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WatermarkCameraActivity_ViewBinding(WatermarkCameraActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WatermarkCameraActivity target = this.target;
    // The target is nulled on the first call, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
