/*
 * Lets a signed-in user replace their password by typing the current one and a new one. Two text
 * watchers re-check each field on every edit, store the results in originalPwdValid and
 * changePwdValid, and call updateSubmitStyle so the submit button looks active only when both
 * pass. On submit the new password is checked again, and both fields go to the backup login
 * service. On success the session is cleared, the other screens are closed and LoginActivity
 * opens; the view fields are bound in initToolbar and released in onDestroy.
 */
package com.lormevio.stock.component.activity.login;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.common.SimpleTextWatcher;
import com.lormevio.stock.component.activity.UserCenterActivity;
import com.lormevio.stock.model.LoginLogicModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.util.ValidatorUtils;

public class ChangePwdActivity extends BaseActivity {
    @BindView(R.id.et_original_pwd)
    EditText mOriginalPwd;
    @BindView(R.id.et_change_pwd)
    EditText mChangePwd;
    @BindView(R.id.iv_foPwd_clear)
    ImageView mIvFoClear;
    @BindView(R.id.iv_changePwd_clear)
    ImageView mIvClear;
    @BindView(R.id.changePwd_submit)
    TextView mSubmit;
    @BindView(R.id.original_pwd_line)
    View mOriginalLine;
    @BindView(R.id.change_pwd_line)
    View mChangeLine;

    private Unbinder unbinder = null;

    /**
     * Each flag holds the latest validation result of its own field. updateSubmitStyle reads both,
     * so the button style always follows the most recent edit of either box.
     */
    private boolean originalPwdValid;
    private boolean changePwdValid;

    @Override
    protected void initToolbar() {
        // Binding has to come first, because the @BindView fields stay null until this call and
        // the listeners below use them.
        unbinder = ButterKnife.bind(this);
        mOriginalPwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear icon shows only when the text has a non-blank character, so a field of
                // spaces keeps it hidden. Validity below is judged on the untrimmed text.
                if (s.toString().trim().length() > 0) {
                    mIvFoClear.setVisibility(View.VISIBLE);
                } else {
                    mIvFoClear.setVisibility(View.GONE);
                }
                if (ValidatorUtils.isValidPassword(s.toString())) {
                    mOriginalLine.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    originalPwdValid = true;
                } else {
                    mOriginalLine.setBackgroundResource(R.color.gray_e0e0e0);
                    originalPwdValid = false;
                }
                updateSubmitStyle();
            }
        });
        mChangePwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.toString().trim().length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
                if (ValidatorUtils.isValidPassword(s.toString())) {
                    mChangeLine.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    changePwdValid = true;
                } else {
                    mChangeLine.setBackgroundResource(R.color.gray_e0e0e0);
                    changePwdValid = false;
                }
                updateSubmitStyle();
            }
        });

        bindClickIds(new int[]{R.id.iv_back,R.id.changePwd_submit,R.id.iv_foPwd_clear,R.id.iv_changePwd_clear});
    }
    /**
     * This method only changes colours and background and never touches clickability. For that
     * reason submitChange checks the new password again before sending.
     */
    private void updateSubmitStyle(){
        if(originalPwdValid && changePwdValid){
            mSubmit.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
            mSubmit.setTextColor(getResources().getColor(R.color.color_white));
        }else{
            mSubmit.setBackgroundResource(R.drawable.stock_login_submit_disabled);
            mSubmit.setTextColor(getResources().getColor(R.color.black_2c2c2c));
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pwd;
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_foPwd_clear:
                mOriginalPwd.getText().clear();
                break;
            case R.id.iv_changePwd_clear:
                mChangePwd.getText().clear();
                break;
            case R.id.changePwd_submit:
                submitChange();
                break;
        }
    }

    private void submitChange() {
        // Only the new password is checked at this point. Both fields are sent to the server as
        // typed, untrimmed.
        if (!ValidatorUtils.isValidPassword(mChangePwd.getText().toString())) {
            showToast(getString(R.string.set_pwdIncorrect));
            return;
        }
        showLoading();
        // The request passes through applySchedulers and is bound to the DESTROY lifecycle event,
        // so the stream ends when this screen is destroyed. showLoading above is dismissed by
        // hideLoading in either callback.
        RetrofitManager.getInstance().createBackupService(LoginService.class)
                .changePwd(mOriginalPwd.getText().toString(), mChangePwd.getText().toString())
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<LoginLogicModel>() {
                    @Override
                    public void onSuccess(LoginLogicModel response, String msg) {
                        hideLoading();
                        showToastResId(R.string.change_success);
                        // After a change the old session is dropped, so the steps run in order.
                        // First the session is cleared, then every screen except the login one is
                        // closed, and then LoginActivity is started so the user signs in with the
                        // new password.
                        UserCenterActivity.clearUserSession();
                        BaseActivity.finishAllExceptLogin();
                        startActivityByClass(LoginActivity.class);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        hideLoading();
                        // Only a failure with code -1000 shows the server's own message. Every
                        // other code shows a generic localized error.
                        if (code == -1000) {
                            showToast(msg);
                        } else {
                            showToastResId(R.string.stock_friendly_error_toast);
                        }
                    }
                });
    }
    @Override
    protected void onDestroy() {
        // unbinder stays null if initToolbar never ran. unbind sets the view fields to null and
        // throws if it is called a second time.
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
