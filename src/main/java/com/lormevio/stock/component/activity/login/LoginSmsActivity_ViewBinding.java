/*
 * Binds LoginSmsActivity's view fields for ButterKnife: the constructor looks up each id in the
 * source view and assigns the result to the matching field of the target, and unbind clears them
 * again. Its fields and ids must stay in step with the @BindView annotations in LoginSmsActivity.
 */
package com.lormevio.stock.component.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.stock.R;

public class LoginSmsActivity_ViewBinding<T extends LoginSmsActivity> implements Unbinder {
    /**
     * Holds the activity between binding and unbind; a null value marks the bindings as cleared.
     */
    protected T target;

    @UiThread
    public LoginSmsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // A required lookup fails at once, with the quoted field name in its message, if the
        // layout lacks the id or holds a different view type.
        target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.tv_phoneNumber, "field 'mPhoneTv'", TextView.class);
        target.mReSendBtn = Utils.findRequiredViewAsType(source, R.id.phone_yzm_count, "field 'mReSendBtn'", TextView.class);
        target.mSmsEt = Utils.findRequiredViewAsType(source, R.id.et_login_sms, "field 'mSmsEt'", EditText.class);
        target.mLoginSureTv = Utils.findRequiredViewAsType(source, R.id.tv_login_sure, "field 'mLoginSureTv'", TextView.class);
        // Uses the untyped lookup because mLine is declared as a plain View.
        target.mLine = Utils.findRequiredView(source, R.id.sms_line, "field 'mLine'");
        target.mSmsTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mSmsTitle'", TextView.class);
        target.mViewLine = Utils.findRequiredView(source, R.id.view_line, "field 'mViewLine'");
        target.mSmsRl = Utils.findRequiredViewAsType(source, R.id.rl_sms, "field 'mSmsRl'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind call throws here instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mPhoneTv = null;
        target.mReSendBtn = null;
        target.mSmsEt = null;
        target.mLoginSureTv = null;
        target.mLine = null;
        target.mSmsTitle = null;
        target.mViewLine = null;
        target.mSmsRl = null;

        // Drops the activity reference so this binder no longer keeps it reachable.
        this.target = null;
    }
}
