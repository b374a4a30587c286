/*
 * Connects ForgetPwdActivity to its layout. It looks up the five view fields by id and attaches
 * debounced click listeners on tv_code and tv_ok that call onCodeClick and onOKClick. unbind
 * clears the fields and listeners and can run only once.
 */
package com.veltatra.manager.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltatra.manager.R;

/**
 *
 * 忘记密码
 */
public class ForgetPwdActivity_ViewBinding implements Unbinder {
  private ForgetPwdActivity target;

  private View codeClickView;
  private View okClickView;

  /**
   * Uses the window's decor view as the search root, so the ids must exist in the activity's
   * content.
   */
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPwdActivity_ViewBinding(final ForgetPwdActivity target, View source) {
    this.target = target;

    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mPhoneView'", TextView.class);
    target.mCodeEditView = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mCodeEditView'", EditText.class);
    // tv_code is both a bound field and a click target, so it is found once and then cast for the
    // field.
    View viewCode = Utils.findRequiredView(source, R.id.tv_code, "field 'mCodeView' and method 'onCodeClick'");
    target.mCodeView = Utils.castView(viewCode, R.id.tv_code, "field 'mCodeView'", TextView.class);
    codeClickView = viewCode;
    codeClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCodeClick();
      }
    });
    target.mPasswordEditView = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEditView'", EditText.class);
    target.mPasswordAgainEditView = Utils.findRequiredViewAsType(source, R.id.et_password_again, "field 'mPasswordAgainEditView'", EditText.class);
    // tv_ok is only a click target, so no activity field is set for it.
    View viewOK = Utils.findRequiredView(source, R.id.tv_ok, "method 'onOKClick'");
    okClickView = viewOK;
    okClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
  }

  @Override
  public void unbind() {
    ForgetPwdActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneView = null;
    target.mCodeEditView = null;
    target.mCodeView = null;
    target.mPasswordEditView = null;
    target.mPasswordAgainEditView = null;

    // Listeners are removed so the views no longer call back into the activity.
    codeClickView.setOnClickListener(null);
    codeClickView = null;
    okClickView.setOnClickListener(null);
    okClickView = null;
  }
}
