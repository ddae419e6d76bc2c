/*
 * Runs the password-login screen for a phone number passed in the intent. The text watcher shows
 * the clear icon and enables the login button only for input that ValidatorUtils accepts. Login
 * hashes the salted password, signs a fixed key=value string and sends it together with device
 * details, then stores the returned credentials and opens the main screen. The forgot-password
 * link asks the server whether an image code is needed and, depending on rs_code, opens either
 * LoginSmsActivity in recovery mode or the code dialog.
 */
package com.lormevio.stock.component.activity.login;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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
import com.belnorex.yystat.YYUtil;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.KeyboardObserver;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.ValidatorUtils;
import com.lormevio.stock.util.ViewAnimator;

public class LoginWithPwdActivity extends BaseActivity {
    @BindView(R.id.et_login_pwd)
    EditText mLoginPwdEt;
    @BindView(R.id.tv_forget_pwd)
    TextView mFrogetPwdTv;
    @BindView(R.id.tv_login_sure)
    TextView mLoginTv;
    @BindView(R.id.iv_pwd_clear)
    ImageView mPwdClear;
    @BindView(R.id.pwd_line)
    View mLine;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.view_line)
    View mViewLine;
    @BindView(R.id.rl_login_pwd)
    RelativeLayout mloginPwdRl;
    private Unbinder unbinder;
    /**
     * Read once in handleIntent; every request and the saved preference use this value.
     */
    private String phone;
    /**
     * Holds the same string as LoginSmsActivity's key, but is kept as a separate constant here.
     */
    private static final String PARAM_PHONE = "PARAM_PHONE";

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
        return R.layout.activity_login_withpwd;
    }

    @Override
    protected void handleIntent(Intent intent) {
        phone = intent.getStringExtra(PARAM_PHONE);
    }

    @Override
    protected void initToolbar() {
        // Must precede every bound-field access below.
        unbinder = ButterKnife.bind(this);
        mLoginPwdEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear icon shows only for non-blank text, so input of only spaces keeps it
                // hidden.
                if (s.toString().trim().length() > 0) {
                    mPwdClear.setVisibility(View.VISIBLE);
                } else {
                    mPwdClear.setVisibility(View.GONE);
                }
                // The watcher checks the untrimmed text while loginWithPassword checks the trimmed
                // text, so input with leading or trailing spaces can get different results at the
                // two points.
                if (ValidatorUtils.isValidPassword(s.toString())) {
                    mLoginTv.setClickable(true);
                    mLoginTv.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    mLoginTv.setTextColor(ContextCompat.getColor(LoginWithPwdActivity.this, R.color.color_white));
                    mLine.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                } else {
                    mLoginTv.setClickable(false);
                    mLoginTv.setTextColor(ContextCompat.getColor(LoginWithPwdActivity.this, R.color.black_2c2c2c));
                    mLoginTv.setBackgroundResource(R.drawable.stock_login_submit_disabled);
                    mLine.setBackgroundResource(R.color.gray_e0e0e0);
                }
            }
        });
        // Focuses the password field right away, which feeds the keyboard observer below.
        mLoginPwdEt.requestFocus();
        // Mirrors LoginSmsActivity: the title fades out and the form slides 118dp up while the
        // keyboard is open.
        KeyboardObserver.observe(this, new KeyboardObserver.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChange(boolean isVisible) {
                if (isVisible) {
                    ViewAnimator.fadeAlpha(mTitle, 1, 0);
                    ViewAnimator.fadeAlpha(mViewLine, 1, 0);
                    ViewAnimator.slideY(mloginPwdRl, 0, -AppUtils.dpToPx(118.0F));
                } else {
                    ViewAnimator.fadeAlpha(mTitle, 0, 1);
                    ViewAnimator.fadeAlpha(mViewLine, 0, 1);
                    ViewAnimator.slideY(mloginPwdRl, -AppUtils.dpToPx(118.0F), 0);
                }
            }
        });
        bindClickIds(new int[]{R.id.tv_login_sure, R.id.iv_pwd_clear, R.id.tv_forget_pwd, R.id.iv_pwd_back});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd_back:
                finish();
                break;
            case R.id.tv_login_sure:
                loginWithPassword();
                break;
            case R.id.iv_pwd_clear:
                // Clearing triggers the watcher, which hides this icon and disables the login
                // button.
                mLoginPwdEt.getText().clear();
                break;
            case R.id.tv_forget_pwd:
                checkForgetPwdYzm();
                break;
        }
    }

    private void loginWithPassword() {
        String pwd = mLoginPwdEt.getText().toString().trim();
        // A second check at submit time shows both a toast and an inline field error before
        // anything is sent.
        if (!ValidatorUtils.isValidPassword(pwd)) {
            showToast(getString(R.string.stock_pwd_errorhint));
            mLoginPwdEt.setError(getString(R.string.stock_pwd_errorhint));
            return;
        }
        // The trimmed password gets a fixed suffix before hashing with flag false. The request
        // below recomputes the same expression rather than reusing md5Pwd.
        String md5Pwd = AppUtils.hashString(pwd.trim() + "http://www.app-salt.example/",false);
        // The fields are joined in a fixed order, for example
        // signType=1&merchantacctId=<id>&mobileNo=<phone>&pwd=<hash>; reordering them or changing
        // any value changes the signature.
        String rawStr = new StringBuilder().append("signType=").append("1").append("&")
                .append("merchantacctId=").append("YOUR_MERCHANT_ID").append("&")
                .append("mobileNo=").append(phone).append("&")
                .append("pwd=").append(md5Pwd).toString();
        // The key is appended last as &key=<key>, and that whole string is hashed with flag true
        // to give the signature sent as md5String.
        String signStr = new StringBuilder().append(rawStr)
                .append("&key=").append("YOUR_SIGN_KEY").toString();
        String md5String = AppUtils.hashString(signStr,true);
        showLoading();
        // Besides the credentials and signature, it sends the device model, OS release, brand,
        // saved device id and screen size as width*height, for example 1080*1920.
        RetrofitManager.getInstance().createBackupService(LoginService.class)
                .loginWithPwd(phone,
                        AppUtils.hashString(pwd.trim() + "http://www.app-salt.example/",false),
                        "YOUR_MERCHANT_ID",
                        "1",
                        md5String,
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        Build.BRAND,
                        YYUtil.getSavedDeviceId(this),
                        getResources().getDisplayMetrics().widthPixels + "*" + getResources().getDisplayMetrics().heightPixels)
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<UserInfoModel>() {
                    @Override
                    public void onSuccess(UserInfoModel data, String message) {
                        hideLoading();
                        String appId = data.appId;
                        String accessToken = data.accessToken;
                        // Same credential storage as the SMS quick login, so both paths leave
                        // identical preference keys.
                        PreferenceUtil.getPreferences().edit().putString("appId", appId).putString("accessToken", accessToken).putString("LOCAL_USER_PHONE_KEY", phone).apply();
                        showToast(getString(R.string.stock_login_success));
                        // Listeners receive the login event before the main screen starts and this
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

    private void checkForgetPwdYzm() {
        showLoading();
        // Unlike the login calls, this one sends without a network check; the fixed type "3"
        // matches LoginSmsActivity's recovery mode.
        RetrofitManager.getInstance().createBackupService(LoginService.class).checkNeedYzm(phone,"3")
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<LoginLogicModel>() {
                    @Override
                    public void onSuccess(LoginLogicModel data, String message) {
                        hideLoading();
                        if (data.rs_code == 1) {
                            // rs_code 1 opens the SMS screen in recovery mode, with fromYzm set to
                            // false.
                            Intent intent = LoginSmsActivity.createIntent(LoginWithPwdActivity.this,phone,false,true);
                            startActivity(intent);
                        } else if (data.rs_code == 2) {
                            // rs_code 2 opens the code dialog in recovery mode; other codes only
                            // hide the loading indicator.
                            LoginYzmDialogFragment.show(getSupportFragmentManager(), phone, true);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        hideLoading();
                        showToast(message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bound views; the null check skips it when initToolbar never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
