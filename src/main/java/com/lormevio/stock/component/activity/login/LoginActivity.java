/*
 * Starts phone-number sign-in by validating the entered mobile number, caching it in preferences
 * and sending it to the backup login service. The response code picks the next step: one value
 * opens LoginWithPwdActivity with the number, and another records whether the account is new and
 * calls checkYzmRequired. checkYzmRequired's own response then opens LoginSmsActivity or shows the
 * image verification dialog. While the soft keyboard is open, a keyboard observer fades the title
 * and slides the form up. A posted LoginSuccessEvent closes the screen through onClsoeActivity.
 */
package com.lormevio.stock.component.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.common.SimpleTextWatcher;
import com.lormevio.stock.component.fragment.LoginYzmDialogFragment;
import com.lormevio.stock.model.LoginLogicModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.text.LoginSuccessEvent;
import com.lormevio.stock.ui.customview.SubmitButton;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.KeyboardObserver;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.ValidatorUtils;
import com.lormevio.stock.util.ViewAnimator;

/**
 * 登录首页
 */
public class LoginActivity extends BaseActivity {
    /**
     * Public and static, so it keeps its value across instances of this screen and is visible to
     * other classes. submitPhone also writes it to the NEW_USER preference.
     */
    public  static boolean isNewUser;
    private EditText phoneEdit;
    private SubmitButton submitButton;
    private View phoneLine;
    private ImageView phoneClearIcon;
    private RelativeLayout rootLayout;
    private TextView titleView;
    private View dividerView;
    private ImageView backIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void initToolbar() {
        backIcon=findViewById(R.id.iv_login_back);
        phoneLine = findViewById(R.id.login_line);
        phoneClearIcon = findViewById(R.id.iv_phone_clear);
        phoneEdit = findViewById(R.id.login_phone);
        submitButton=findViewById(R.id.login_submit);
        submitButton.bindEditText(phoneEdit,true);
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows non-blank text. The underline takes the gradient only
                // while isValidMobile accepts the untrimmed text.
                if (s.toString().trim().length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.GONE);
                }
                if (ValidatorUtils.isValidMobile(s.toString())) {
                    phoneLine.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                } else {
                    phoneLine.setBackgroundResource(R.color.gray_e0e0e0);
                }
            }
        });

        // Prefills the number that submitPhone saved before its last request, with the cursor
        // placed at the end so typing appends. The watcher was added first, so setText also
        // updates the icon and underline to match the restored number.
        String cachedPhone = PreferenceUtil.getString("LOCAL_LOGIN_BOX_PHONE_KEY");
        if (!TextUtils.isEmpty(cachedPhone)) {
            phoneEdit.setText(cachedPhone);
            phoneEdit.setSelection(cachedPhone.length());
        }

        rootLayout = findViewById(R.id.rl_login);
        titleView = findViewById(R.id.tv_title);
        dividerView = findViewById(R.id.view_line);
        // The 118 dp slide and the fades run in opposite directions on open and close. When the
        // keyboard hides, the layout returns to offset 0 and full opacity.
        KeyboardObserver.observe(this, new KeyboardObserver.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChange(boolean open) {
                if (open) {
                    ViewAnimator.fadeAlpha(titleView, 1, 0);
                    ViewAnimator.fadeAlpha(dividerView, 1, 0);
                    ViewAnimator.slideY(rootLayout, 0, -AppUtils.dpToPx(118.0F));
                } else {
                    //键盘隐藏
                    ViewAnimator.fadeAlpha(titleView, 0, 1);
                    ViewAnimator.fadeAlpha(dividerView, 0, 1);
                    ViewAnimator.slideY(rootLayout, -AppUtils.dpToPx(118.0F), 0);
                }
            }
        });
        bindClickIds(new int[]{R.id.login_submit, R.id.iv_phone_clear,R.id.iv_login_back});
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.login_submit:
                submitPhone();
                break;
            case R.id.iv_phone_clear:
                phoneEdit.getText().clear();
                break;
            case R.id.iv_login_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void submitPhone() {
        // Returns without sending any request when checkNetwork reports false.
        if(!checkNetwork()){
            return;
        }
        final String phone = phoneEdit.getText().toString();
        if (!ValidatorUtils.isValidMobile(phone)) {
            showToastResId(R.string.stock_login_phone_error);
            return;
        }
        showLoading();
        // The number is cached before the request is sent, so it is prefilled next time even if
        // the request fails.
        PreferenceUtil.putString("LOCAL_LOGIN_BOX_PHONE_KEY", phone);
        RetrofitManager.getInstance().createBackupService(LoginService.class)
                .getLoginLogic(phone)
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<LoginLogicModel>() {
                    @Override
                    public void onSuccess(LoginLogicModel response, String msg) {
                       hideLoading();
                        // rs_code 2 opens password login with the number under PARAM_PHONE, and
                        // rs_code 0 goes on to the verification check. Any other code only reaches
                        // the LOGIN_STATE write below.
                        if (response.rs_code == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("PARAM_PHONE", phone);
                            startActivityWithBundle(bundle, LoginWithPwdActivity.class);

                        } else if (response.rs_code == 0) {
                            //获取验证码
                            String rs_desc = response.rs_desc;
                            // A substring test on rs_desc sets isNewUser, so the flag depends on
                            // the server's exact wording. Both branches save the result to
                            // NEW_USER before checkYzmRequired runs.
                            if (rs_desc.contains("新用户")) {
                                LoginActivity.isNewUser = true;
                                PreferenceUtil.putBoolean("NEW_USER", LoginActivity.isNewUser);
                            } else {
                                LoginActivity.isNewUser = false;
                                PreferenceUtil.putBoolean("NEW_USER", LoginActivity.isNewUser);
                            }
                            checkYzmRequired(phone);
                        }
                        // Saved for every successful response, including codes that start no
                        // navigation.
                        PreferenceUtil.putInt("LOGIN_STATE", response.rs_code);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        hideLoading();
                        showToast(msg);
                    }
                });
    }

    /**
     * 检查是否需要图形验证码
     */
    private void checkYzmRequired(final String phone) {
        // Loading is shown again because submitPhone's onSuccess hid it just before calling this
        // method.
        showLoading();
        RetrofitManager.getInstance().createBackupService(LoginService.class)
                .checkNeedYzm(phone, String.valueOf(2))
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<LoginLogicModel>() {
                    @Override
                    public void onSuccess(LoginLogicModel response, String msg) {
                        hideLoading();
                       // rs_code 1 opens LoginSmsActivity and rs_code 2 shows
                       // LoginYzmDialogFragment; other codes do nothing after hiding loading. Both
                       // branches pass the current text of phoneEdit rather than the phone
                       // argument.
                       if (response.rs_code == 1) {
                            Intent intent = LoginSmsActivity.createIntent(LoginActivity.this,
                                    phoneEdit.getText().toString(), false, false);
                            startActivity(intent);

                        } else if (response.rs_code == 2) {
                            //图形验证码
                            LoginYzmDialogFragment.show(getSupportFragmentManager(),
                                    phoneEdit.getText().toString(), false);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        hideLoading();
                        showToast(msg);
                    }
                });
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller start this screen from a context that is not an
     * activity. LoginNewPwdActivity uses this intent after a successful reset.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    /**
     * Closes this screen when a LoginSuccessEvent arrives.
     */
    @Subscribe
    public void onClsoeActivity(LoginSuccessEvent event) {
        finish();
    }

}
