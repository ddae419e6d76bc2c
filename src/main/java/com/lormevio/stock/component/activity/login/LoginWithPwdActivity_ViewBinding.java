/*
 * Binds LoginWithPwdActivity's view fields for ButterKnife: the constructor resolves each required
 * id in the source view and assigns it to the matching package-visible field, and unbind sets them
 * back to null. A missing or mistyped view fails at bind time instead of at first use.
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

public class LoginWithPwdActivity_ViewBinding<T extends LoginWithPwdActivity> implements Unbinder {
    /**
     * Non-null only between construction and unbind.
     */
    protected T target;

    @UiThread
    public LoginWithPwdActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name appears in the error raised when the id is missing or has a
        // different view type.
        target.mLoginPwdEt = Utils.findRequiredViewAsType(source, R.id.et_login_pwd, "field 'mLoginPwdEt'", EditText.class);
        target.mFrogetPwdTv = Utils.findRequiredViewAsType(source, R.id.tv_forget_pwd, "field 'mFrogetPwdTv'", TextView.class);
        target.mLoginTv = Utils.findRequiredViewAsType(source, R.id.tv_login_sure, "field 'mLoginTv'", TextView.class);
        target.mPwdClear = Utils.findRequiredViewAsType(source, R.id.iv_pwd_clear, "field 'mPwdClear'", ImageView.class);
        // An untyped lookup, because mLine is declared as View.
        target.mLine = Utils.findRequiredView(source, R.id.pwd_line, "field 'mLine'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mViewLine = Utils.findRequiredView(source, R.id.view_line, "field 'mViewLine'");
        target.mloginPwdRl = Utils.findRequiredViewAsType(source, R.id.rl_login_pwd, "field 'mloginPwdRl'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeated unbind throws here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLoginPwdEt = null;
        target.mFrogetPwdTv = null;
        target.mLoginTv = null;
        target.mPwdClear = null;
        target.mLine = null;
        target.mTitle = null;
        target.mViewLine = null;
        target.mloginPwdRl = null;

        // Clearing the reference finishes unbinding, so the next call hits the check above.
        this.target = null;
    }
}
