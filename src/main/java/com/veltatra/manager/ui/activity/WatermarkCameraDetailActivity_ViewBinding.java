/*
 * Assigns WatermarkCameraDetailActivity's recycler view, delete button, take-picture button and
 * preview image to its fields. It also routes clicks on the last three to onDeleteClick,
 * onTakePictureClick and onPreviewClick. The clickable views are kept in fields of their own, so
 * unbind can still remove their listeners after the activity's fields are cleared.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class WatermarkCameraDetailActivity_ViewBinding implements Unbinder {
  private WatermarkCameraDetailActivity target;

  private View deleteView;

  private View takePictureView;

  private View previewView;

  public WatermarkCameraDetailActivity_ViewBinding(WatermarkCameraDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WatermarkCameraDetailActivity_ViewBinding(final WatermarkCameraDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The delete view is looked up once and used for both the field and the click handler. If the
    // id is missing from the layout, findRequiredView throws with this description.
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onDeleteClick'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    deleteView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession. The
    // activity's handlers apply their own fast-click checks on top of this.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_take_picture, "field 'tvTakePicture' and method 'onTakePictureClick'");
    target.tvTakePicture = Utils.castView(view, R.id.tv_take_picture, "field 'tvTakePicture'", TextView.class);
    takePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTakePictureClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_preview, "field 'ivPreview' and method 'onPreviewClick'");
    target.ivPreview = Utils.castView(view, R.id.iv_preview, "field 'ivPreview'", ImageView.class);
    previewView = view;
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
    // The target is cleared on the first call, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvDelete = null;
    target.tvTakePicture = null;
    target.ivPreview = null;

    // Removing the listeners stops the detached views from calling back into the activity after it
    // has been unbound.
    deleteView.setOnClickListener(null);
    deleteView = null;
    takePictureView.setOnClickListener(null);
    takePictureView = null;
    previewView.setOnClickListener(null);
    previewView = null;
  }
}
