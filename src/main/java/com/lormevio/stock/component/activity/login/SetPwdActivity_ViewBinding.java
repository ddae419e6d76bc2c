/*
 * Binds the three view fields of a SetPwdActivity by id from the given root view, and clears them
 * again on unbind. Each lookup is required, so a layout lacking one of the ids fails when the
 * binding is constructed. Unbind nulls the fields and the target, so a second unbind throws
 * IllegalStateException.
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

/**
 * SetPwdActivity view绑定
 */

public class SetPwdActivity_ViewBinding<T extends SetPwdActivity> implements Unbinder{

    protected T target;

    @UiThread
    public SetPwdActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mSetPwd = Utils.findRequiredViewAsType(source,R.id.et_set_newPwd, "field 'mSetPwd'", EditText.class);
        target.mPwdClear = Utils.findRequiredViewAsType(source,R.id.iv_pwd_clear, "field 'mPwdClear'", ImageView.class);
        target.mSetpwdTv = Utils.findRequiredViewAsType(source,R.id.setPwd_submit, "field 'mSetpwdTv'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSetPwd = null;
        target.mPwdClear = null;
        target.mSetpwdTv = null;

        this.target = null;

    }
}
