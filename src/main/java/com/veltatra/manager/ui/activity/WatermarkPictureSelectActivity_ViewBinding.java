/*
 * Connects WatermarkPictureSelectActivity to its layout by id: it fills mRecyclerView and
 * ivPreview and attaches debounced click listeners that call onPreviewClick and onSureClick. The
 * one-argument constructor looks the views up in the window's decor view. unbind clears the fields
 * and listeners and may be called only once.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class WatermarkPictureSelectActivity_ViewBinding implements Unbinder {
  private WatermarkPictureSelectActivity target;

  private View previewView;
  private View sureView;

  public WatermarkPictureSelectActivity_ViewBinding(WatermarkPictureSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WatermarkPictureSelectActivity_ViewBinding(final WatermarkPictureSelectActivity target,
      View source) {
    this.target = target;

    // Throws if the layout has no recycler_view of type RecyclerView; the quoted text names the
    // field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // One lookup serves both the ivPreview field and its click handler; the view is also kept in
    // previewView so that unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.iv_preview, "field 'ivPreview' and method 'onPreviewClick'");
    target.ivPreview = Utils.castView(view, R.id.iv_preview, "field 'ivPreview'", ImageView.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClick();
      }
    });
    // tv_sure gets only a click handler and no activity field, so sureView is the only reference
    // to it.
    view = Utils.findRequiredView(source, R.id.tv_sure, "method 'onSureClick'");
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSureClick();
      }
    });
  }

  @Override
  public void unbind() {
    WatermarkPictureSelectActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.ivPreview = null;

    previewView.setOnClickListener(null);
    previewView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
