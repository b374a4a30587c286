/*
 * Binds ScanQRCodeActivity's scanner view and flashlight label by view id. It also wires a
 * debounced click on the label to toggleFlashlightClick. unbind clears those fields and the
 * listener, and a second call throws.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.veltatra.manager.R;

public class ScanQRCodeActivity_ViewBinding implements Unbinder {
  private ScanQRCodeActivity target;

  private View toggleFlashlightView;

  public ScanQRCodeActivity_ViewBinding(ScanQRCodeActivity target) {
    // Uses the activity's decor view as the root, so every bound id is looked up in the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public ScanQRCodeActivity_ViewBinding(final ScanQRCodeActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view makes the lookup throw with the quoted field name, instead
    // of leaving the field null.
    target.mZXingView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mZXingView'", ZXingView.class);
    view = Utils.findRequiredView(source, R.id.toggle_flashlight, "field 'mToggleFlashlightView' and method 'toggleFlashlightClick'");
    target.mToggleFlashlightView = Utils.castView(view, R.id.toggle_flashlight, "field 'mToggleFlashlightView'", TextView.class);
    // Kept only so that unbind can detach the click listener.
    toggleFlashlightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleFlashlightClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScanQRCodeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mZXingView = null;
    target.mToggleFlashlightView = null;

    toggleFlashlightView.setOnClickListener(null);
    toggleFlashlightView = null;
  }
}
