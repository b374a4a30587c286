/*
 * Binds UpdatePasswordActivity's three password fields by view id. It also wires a debounced click
 * on the OK view to onOKClick. unbind clears the fields and detaches the listener, and calling it
 * a second time throws.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

public class UpdatePasswordActivity_ViewBinding implements Unbinder {
  private UpdatePasswordActivity target;

  private View okClickView;

  public UpdatePasswordActivity_ViewBinding(UpdatePasswordActivity target) {
    // Uses the activity's decor view as the root, so every id is looked up in the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public UpdatePasswordActivity_ViewBinding(final UpdatePasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name if the view is missing or has another
    // type, so the fields are never left null after binding.
    target.mPasswordOldEditView = Utils.findRequiredViewAsType(source, R.id.et_password_old, "field 'mPasswordOldEditView'", EditText.class);
    target.mPasswordEditView = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEditView'", EditText.class);
    target.mPasswordAgainEditView = Utils.findRequiredViewAsType(source, R.id.et_password_again, "field 'mPasswordAgainEditView'", EditText.class);
    // tv_ok has a click handler but no field, so okClickView is the only reference kept for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.tv_ok, "method 'onOKClick'");
    okClickView = view;
    // The listener is debounced, so taps in quick succession are not all passed to onOKClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    UpdatePasswordActivity target = this.target;
    // A repeated unbind fails right away, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswordOldEditView = null;
    target.mPasswordEditView = null;
    target.mPasswordAgainEditView = null;

    // Detaching the listener means a later tap can no longer call onOKClick on the unbound
    // activity.
    okClickView.setOnClickListener(null);
    okClickView = null;
  }
}
