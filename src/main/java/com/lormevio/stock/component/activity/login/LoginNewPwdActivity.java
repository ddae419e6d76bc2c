/*
 * Final step of a password reset, where the user types a new password for the phone number handed
 * in through newIntent. A text watcher restyles the underline and submit view on each edit and
 * makes the submit view clickable only while isValidPassword accepts the text. Submitting sends
 * the trimmed password and the number to the backup login service. On success every screen but
 * login is closed and LoginActivity starts fresh; on failure the server message is shown.
 */
package com.lormevio.stock.component.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.common.SimpleTextWatcher;
import com.lormevio.stock.model.EmptyModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.KeyboardObserver;
import com.lormevio.stock.util.ValidatorUtils;
import com.lormevio.stock.util.ViewAnimator;

public class LoginNewPwdActivity extends BaseActivity {
    @BindView(R.id.login_new_pwd)
    EditText mNewPwdEt;
    @BindView(R.id.login_new_pwd_submit)
    TextView mSubmitTv;
    @BindView(R.id.login_newPwd_line)
    View mLine;
    @BindView(R.id.iv_newPwd_clear)
    ImageView mNewPwdClear;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.view_line)
    View mViewLine;
    @BindView(R.id.rl_set_pwd)
    RelativeLayout mSetPwdRl;
    private Unbinder unbinder;
    /**
     * Read from the PHONE_NUMBER extra in handleIntent. It is null if the screen was started
     * without that extra, and in that case it is sent as null.
     */
    private String phoneNumber;

    @Override
    protected void handleIntent(Intent intent) {
        this.phoneNumber = intent.getStringExtra("PHONE_NUMBER");
    }

    @Override
    protected void initToolbar() {
        // Must run before the listeners are added, because the bound fields are null until this
        // call.
        unbinder = ButterKnife.bind(this);
        mNewPwdEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    mNewPwdClear.setVisibility(View.VISIBLE);
                } else {
                    mNewPwdClear.setVisibility(View.GONE);
                }
                // The submit view is gated here through setClickable, and resetPassword sends
                // without checking again. Validity is judged on the untrimmed text, while the
                // clear icon uses the trimmed length.
                if (ValidatorUtils.isValidPassword(s.toString())) {
                    mSubmitTv.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    mLine.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    mSubmitTv.setTextColor(getResources().getColor(R.color.color_white));
                    mSubmitTv.setClickable(true);
                } else {
                    mSubmitTv.setBackgroundResource(R.drawable.stock_login_submit_disabled);
                    mSubmitTv.setTextColor(getResources().getColor(R.color.black_2c2c2c));
                    mLine.setBackgroundResource(R.color.gray_e0e0e0);
                    mSubmitTv.setClickable(false);
                }
            }
        });
        // Applies the same 118 dp slide and fades as LoginActivity to this screen's title, divider
        // and form.
        KeyboardObserver.observe(this, new KeyboardObserver.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChange(boolean open) {
                if (open) {
                    ViewAnimator.fadeAlpha(mTitle, 1, 0);
                    ViewAnimator.fadeAlpha(mViewLine, 1, 0);
                    ViewAnimator.slideY(mSetPwdRl, 0, -AppUtils.dpToPx(118.0F));
                } else {
                    //键盘隐藏
                    ViewAnimator.fadeAlpha(mTitle, 0, 1);
                    ViewAnimator.fadeAlpha(mViewLine, 0, 1);
                    ViewAnimator.slideY(mSetPwdRl, -AppUtils.dpToPx(118.0F), 0);
                }
            }
        });
        bindClickIds(new int[]{R.id.iv_newPwd_back, R.id.iv_newPwd_clear, R.id.login_new_pwd_submit});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newpwd_login;
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.iv_newPwd_back:
                finish();
                break;
            case R.id.iv_newPwd_clear:
                mNewPwdEt.getText().clear();
                break;
            case R.id.login_new_pwd_submit:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    private void resetPassword() {
        if(!checkNetwork()){
            return;
        }
        // Trimming means any leading or trailing spaces the user typed are not sent to the server.
        String newPwd = mNewPwdEt.getText().toString().trim();
        showLoading();
        RetrofitManager.getInstance().createBackupService(LoginService.class).resetPwd(newPwd, phoneNumber).compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel response, String msg) {
                        hideLoading();
                        showToast(getString(R.string.pwd_success));
                        // The order matters here. Every screen except the login one is closed,
                        // then a new LoginActivity is started through getStartIntent, and then
                        // this screen finishes itself.
                        BaseActivity.finishAllExceptLogin();
                        Intent intent = LoginActivity.getStartIntent(LoginNewPwdActivity.this);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        hideLoading();
                        showToast(msg);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // unbind runs after super.onDestroy. The null check covers a destroy that happens before
        // initToolbar, and unbind throws if it runs twice.
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Stores the number under PHONE_NUMBER, the key that handleIntent reads. NEW_TASK allows a
     * caller to start this screen from a context that is not an activity.
     */
    public static Intent newIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, LoginNewPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        return intent;
    }
}
