/*
 * Connects ChangePwdActivity's annotated view fields to the views in a layout and later
 * disconnects them. The constructor looks up each id under source and writes the typed view into
 * the target's package-visible fields. unbind sets all seven fields back to null and forgets the
 * target, so a second unbind throws.
 */
package com.lormevio.stock.component.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.stock.R;

public class ChangePwdActivity_ViewBinding<T extends ChangePwdActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChangePwdActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name when the id is missing or the view
    // has another type. A layout that drops one of these ids therefore fails at bind time, not
    // later at first use.
    target.mOriginalPwd = Utils.findRequiredViewAsType(source, R.id.et_original_pwd, "field 'mOriginalPwd'", EditText.class);
    target.mChangePwd = Utils.findRequiredViewAsType(source, R.id.et_change_pwd, "field 'mChangePwd'", EditText.class);
    target.mIvFoClear = Utils.findRequiredViewAsType(source, R.id.iv_foPwd_clear, "field 'mIvFoClear'", ImageView.class);
    target.mIvClear = Utils.findRequiredViewAsType(source, R.id.iv_changePwd_clear, "field 'mIvClear'", ImageView.class);
    target.mSubmit = Utils.findRequiredViewAsType(source, R.id.changePwd_submit, "field 'mSubmit'", TextView.class);
    target.mOriginalLine = Utils.findRequiredView(source, R.id.original_pwd_line, "field 'mOriginalLine'");
    target.mChangeLine = Utils.findRequiredView(source, R.id.change_pwd_line, "field 'mChangeLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run. The guard makes a repeated call fail loudly
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOriginalPwd = null;
    target.mChangePwd = null;
    target.mIvFoClear = null;
    target.mIvClear = null;
    target.mSubmit = null;
    target.mOriginalLine = null;
    target.mChangeLine = null;

    this.target = null;
  }
}
