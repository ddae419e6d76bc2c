/*
 * Runs the SMS-code screen for two flows, quick login and password recovery, with the mode picked
 * by the FORGET_PWD extra that createIntent writes and handleIntent reads. initToolbar binds the
 * views, sets the title, wires the keyboard animation and the six-character gate on the confirm
 * button, then starts the resend countdown. onClick sends the typed code to a different
 * LoginService endpoint per mode and handles resend requests. Each request shows a loading
 * indicator that both callbacks hide, and is tied to the activity's DESTROY event.
 */
package com.lormevio.stock.component.activity.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.common.CountDownButton;
import com.lormevio.stock.common.EventBus;
import com.lormevio.stock.common.SimpleTextWatcher;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.component.fragment.LoginYzmDialogFragment;
import com.lormevio.stock.model.LoginLogicModel;
import com.lormevio.stock.model.UserInfoModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.text.LoginSuccessEvent;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.KeyboardObserver;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.StringUtils;
import com.lormevio.stock.util.ViewAnimator;

public class LoginSmsActivity extends BaseActivity {
    @BindView(R.id.tv_phoneNumber)
    TextView mPhoneTv;
    @BindView(R.id.phone_yzm_count)
    TextView mReSendBtn;
    @BindView(R.id.et_login_sms)
    EditText mSmsEt;
    @BindView(R.id.tv_login_sure)
    TextView mLoginSureTv;
    @BindView(R.id.sms_line)
    View mLine;
    @BindView(R.id.tv_title)
    TextView mSmsTitle;
    @BindView(R.id.view_line)
    View mViewLine;
    @BindView(R.id.rl_sms)
    RelativeLayout mSmsRl;
    private Unbinder unbinder;
    /**
     * Built in initToolbar and cancelled in onStop, so it is null until initToolbar has run.
     */
    private CountDownButton countDownButton;
    /**
     * Set from the intent, then reused for every request and, after quick login, saved to
     * preferences.
     */
    private String phone;
    private boolean fromImgYzm;
    /**
     * True selects the password-recovery flow for both the title and every request; false selects
     * quick login.
     */
    private boolean forgetPwd;
    /**
     * These keys are shared by createIntent and handleIntent, so renaming one side alone silently
     * falls back to the getXxxExtra defaults.
     */
    private static final String PARAM_PHONE = "PARAM_PHONE";
    private static final String PARAM_FROMIMGYZM = "PARAM_FROMIMGYZM";
    private static final String FORGET_PWD = "FORGET_PWD";


    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_sms;
    }

    @Override
    protected void handleIntent(Intent intent) {
        phone = intent.getStringExtra(PARAM_PHONE);
        // Defaults to true when the extra is absent.
        fromImgYzm = intent.getBooleanExtra(PARAM_FROMIMGYZM, true);
        forgetPwd = intent.getBooleanExtra(FORGET_PWD, false);
    }

    @Override
    protected void initToolbar() {
        // Must run before any bound field is used; every view access below depends on this
        // binding.
        unbinder = ButterKnife.bind(this);
        if (forgetPwd) {
            mSmsTitle.setText(R.string.set_new_pwd);
        } else {
            mSmsTitle.setText(R.string.quick_login);
        }
        // A blank or null phone leaves whatever text the layout gives the number view.
        if (StringUtils.isNotBlank(phone)) {
            mPhoneTv.setText(phone);
        }
        // When the keyboard opens, the title and divider fade out and the form slides up 118dp;
        // closing it plays the exact reverse, so both branches must keep the same offset.
        KeyboardObserver.observe(this, new KeyboardObserver.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChange(boolean isVisible) {
                if (isVisible) {
                    ViewAnimator.fadeAlpha(mSmsTitle, 1, 0);
                    ViewAnimator.fadeAlpha(mViewLine, 1, 0);
                    ViewAnimator.slideY(mSmsRl, 0, -AppUtils.dpToPx(118.0F));
                } else {
                    ViewAnimator.fadeAlpha(mSmsTitle, 0, 1);
                    ViewAnimator.fadeAlpha(mViewLine, 0, 1);
                    ViewAnimator.slideY(mSmsRl, -AppUtils.dpToPx(118.0F), 0);
                }
            }
        });
        // The confirm button starts disabled; only the text watcher below enables it.
        mLoginSureTv.setClickable(false);
        mSmsEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly six enables the button and turns the underline to the
                // gradient. Five or seven characters both fall to the disabled branch, and so does
                // clearing the field.
                if (s.length() == 6) {
                    mLoginSureTv.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    mLoginSureTv.setTextColor(getResources().getColor(R.color.color_white));
                    mLine.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    mLoginSureTv.setClickable(true);
                } else {
                    mLoginSureTv.setBackgroundResource(R.drawable.stock_login_submit_disabled);
                    mLine.setBackgroundResource(R.color.gray_e0e0e0);
                    mLoginSureTv.setTextColor(getResources().getColor(R.color.black_2c2c2c));
                    mLoginSureTv.setClickable(false);
                }
            }
        });
        // Ticks every 1 unit up to 60 and then shows the idle send-code text. The finish listener
        // restores the highlighted resend colour that resetCountDown greyed out.
        countDownButton = new CountDownButton.Builder(this, mReSendBtn)
                .setInterval(1)
                .setMaxTime(60)
                .setCountingTextRes(R.string.counting_down_text)
                .setIdleText(getString(R.string.login_sendcode_text))
                .setOnFinishListener(new CountDownButton.OnCountDownFinishListener() {
                    @Override
                    public void onFinish() {
                        setResendTextColor(true);
                    }
                }).build();
        // The countdown starts as soon as the screen initializes, so the resend text opens in its
        // grey counting state.
        resetCountDown();
        // Routes taps on these three ids to onClick.
        bindClickIds(new int[]{R.id.iv_sms_back, R.id.phone_yzm_count, R.id.tv_login_sure});
    }

    /**
     * Changes only the text colour: yellow when resend is offered, dark otherwise. Clickability is
     * left to CountDownButton.
     */
    private void setResendTextColor(boolean isClickable) {
        mReSendBtn.setTextColor(ContextCompat.getColor(this, isClickable ? R.color.yellow_ff7e39 : R.color.black_2c2c2c));
    }

    private void resendSmsCode() {
        // When offline, it shows a toast and sends nothing, and the countdown restarted by onClick
        // keeps running.
        if (!checkNetwork()) {
            showToastResId(R.string.stock_network_not_connected);
            return;
        }
        showLoading();
        // The second argument is "3" in recovery mode and "2" otherwise, and the third is always
        // "0".
        RetrofitManager.getInstance().createBackupService(LoginService.class).getSms(phone, forgetPwd ? "3" : "2", "0")
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<LoginLogicModel>() {
                    @Override
                    public void onSuccess(LoginLogicModel data, String message) {
                        hideLoading();
                        if (data.rs_code == 1) {
                            createIntent(LoginSmsActivity.this, phone, false, forgetPwd);
                        } else if (data.rs_code == 2) {
                            LoginYzmDialogFragment.show(getSupportFragmentManager(), phone, forgetPwd);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        hideLoading();
                        showToast(message);
                    }
                });
    }

    /**
     * Greys the resend text while the timer runs; onFinish undoes it.
     */
    private void resetCountDown() {
        countDownButton.start();
        setResendTextColor(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_sure:
                // The button is clickable only at six characters, so the code read here normally
                // has exactly that length.
                String smscode = mSmsEt.getText().toString();
                loginBySmsCode(smscode);
                break;
            case R.id.phone_yzm_count:
                // The countdown restarts right after the request is issued, without waiting for
                // the response.
                resendSmsCode();
                resetCountDown();
                break;
            case R.id.iv_sms_back:
                finish();
                break;
        }
    }

    private void loginBySmsCode(String smscode) {
        // When offline, it returns silently, with no toast, unlike resendSmsCode.
        if (!checkNetwork()) {
            return;
        }
        if (forgetPwd) {//找回密码
            showLoading();
            // Verifies the code for recovery, passing "1" and the phone. On success it opens the
            // new-password screen and leaves this activity on the stack.
            RetrofitManager.getInstance().createBackupService(LoginService.class).getForgetPwdInfo(smscode, "1", phone)
                    .compose(RxSchedulers.applySchedulers())
                    .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                    .subscribe(new HttpResultObserver<LoginLogicModel>() {
                        @Override
                        public void onSuccess(LoginLogicModel data, String message) {
                            hideLoading();
                            Intent intent = LoginNewPwdActivity.newIntent(LoginSmsActivity.this, phone);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            hideLoading();
                            // Clearing the field fires the text watcher with length 0, which
                            // disables the confirm button again.
                            mSmsEt.getText().clear();
                            showToast(message);
                        }
                    });
        } else { //快捷登录
            showLoading();
            // Exchanges the code and phone for credentials without a password.
            RetrofitManager.getInstance().createBackupService(LoginService.class).getLoginFromNoPwd(smscode, phone)
                    .compose(RxSchedulers.applySchedulers())
                    .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                    .subscribe(new HttpResultObserver<UserInfoModel>() {
                        @Override
                        public void onSuccess(UserInfoModel data, String message) {
                            hideLoading();
                            String appId = data.appId;
                            String accessToken = data.accessToken;
                            // Stores appId, accessToken and phone in one editor; apply() writes
                            // asynchronously.
                            PreferenceUtil.getPreferences().edit().putString("appId", appId).putString("accessToken", accessToken).putString("LOCAL_USER_PHONE_KEY", phone).apply();
                            showToast(getString(R.string.stock_login_success));
                            // Listeners get the login event before the main screen starts and this
                            // activity finishes.
                            EventBus.getInstance().post(new LoginSuccessEvent());
                            startActivityByClass(StockMainActivity.class);
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            hideLoading();
                            showToast(message);
                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a stop that happens before initToolbar has built the countdown.
        if (countDownButton != null) {
            countDownButton.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound views; the null check skips it when initToolbar never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context start this screen. All three
     * extras are always written, so handleIntent's defaults apply only to intents built elsewhere.
     */
    public static Intent createIntent(Context context, String phone, boolean fromYzm, boolean forgetPwd) {
        Intent intent = new Intent(context, LoginSmsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_PHONE, phone);
        intent.putExtra(PARAM_FROMIMGYZM, fromYzm);
        intent.putExtra(FORGET_PWD, forgetPwd);
        return intent;
    }
}
