package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

/**
 * Binds four views and wires three click handlers. Each handler is wrapped in
 * DebouncingOnClickListener, so rapid repeat clicks are dropped.
 */
public class WatermarkCameraDetailActivity_ViewBinding implements Unbinder {
  private WatermarkCameraDetailActivity target;

  /**
   * Each of these fields keeps a view whose click listener unbind has to clear.
   */
  private View view7f0a0356;

  private View view7f0a0383;

  private View view7f0a01a1;

  public WatermarkCameraDetailActivity_ViewBinding(WatermarkCameraDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WatermarkCameraDetailActivity_ViewBinding(final WatermarkCameraDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // findRequiredView throws if the layout lacks the id. The message names the field and method
    // for that error.
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onDeleteClick'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    view7f0a0356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_take_picture, "field 'tvTakePicture' and method 'onTakePictureClick'");
    target.tvTakePicture = Utils.castView(view, R.id.tv_take_picture, "field 'tvTakePicture'", TextView.class);
    view7f0a0383 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTakePictureClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_preview, "field 'ivPreview' and method 'onPreviewClick'");
    target.ivPreview = Utils.castView(view, R.id.iv_preview, "field 'ivPreview'", ImageView.class);
    view7f0a01a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewClick();
      }
    });
  }

  @Override
  public void unbind() {
    WatermarkCameraDetailActivity target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvDelete = null;
    target.tvTakePicture = null;
    target.ivPreview = null;

    // Clearing the listeners stops the views from holding references back to the activity.
    view7f0a0356.setOnClickListener(null);
    view7f0a0356 = null;
    view7f0a0383.setOnClickListener(null);
    view7f0a0383 = null;
    view7f0a01a1.setOnClickListener(null);
    view7f0a01a1 = null;
  }
}
