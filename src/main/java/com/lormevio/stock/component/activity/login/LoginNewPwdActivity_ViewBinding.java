/*
 * Wires LoginNewPwdActivity's seven annotated view fields to a layout and later releases them. The
 * constructor finds each id under source and checks the type wherever the field is narrower than
 * View. unbind sets every field and the stored target to null, so a repeated unbind throws
 * IllegalStateException.
 */
package com.lormevio.stock.component.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.stock.R;

public class LoginNewPwdActivity_ViewBinding<T extends LoginNewPwdActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginNewPwdActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mNewPwdEt = Utils.findRequiredViewAsType(source, R.id.login_new_pwd, "field 'mNewPwdEt'", EditText.class);
    target.mSubmitTv = Utils.findRequiredViewAsType(source, R.id.login_new_pwd_submit, "field 'mSubmitTv'", TextView.class);
    // Plain findRequiredView is enough here because this field and the divider field are declared
    // as View. A missing id still throws, with the field name in the message.
    target.mLine = Utils.findRequiredView(source, R.id.login_newPwd_line, "field 'mLine'");
    target.mNewPwdClear = Utils.findRequiredViewAsType(source, R.id.iv_newPwd_clear, "field 'mNewPwdClear'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mViewLine = Utils.findRequiredView(source, R.id.view_line, "field 'mViewLine'");
    target.mSetPwdRl = Utils.findRequiredViewAsType(source, R.id.rl_set_pwd, "field 'mSetPwdRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run. The guard turns a second call into an exception
    // instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNewPwdEt = null;
    target.mSubmitTv = null;
    target.mLine = null;
    target.mNewPwdClear = null;
    target.mTitle = null;
    target.mViewLine = null;
    target.mSetPwdRl = null;

    this.target = null;
  }
}
