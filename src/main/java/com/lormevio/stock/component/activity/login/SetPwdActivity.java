/*
 * Lets the user enter a new password and send it to the server. A text watcher on the input shows
 * the clear icon while the field has non-blank text. The same watcher turns the submit button on
 * or off according to ValidatorUtils.isValidPassword. Tapping submit shows a loading state and
 * calls initializePwd on the backup LoginService: success opens UserCenterActivity and closes this
 * screen, and failure shows a toast. The launching screen passes fromType through newIntent, and
 * handleIntent reads it back.
 */
package com.lormevio.stock.component.activity.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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
import com.lormevio.stock.model.EmptyModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.util.ValidatorUtils;

/**
 * 设置密码的Activity
 */

public class SetPwdActivity extends BaseActivity {
    @BindView(R.id.et_set_newPwd)
    EditText mSetPwd;
    @BindView(R.id.iv_pwd_clear)
    ImageView mPwdClear;
    @BindView(R.id.setPwd_submit)
    TextView mSetpwdTv;

    private Unbinder unbinder;
    /**
     * Read from the "FROM_TYPE" extra, and 0 when the extra is absent; onSuccess takes the same
     * steps whichever value it holds.
     */
    private int fromType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setpwd;
    }

    @Override
    protected void handleIntent(Intent intent) {
        fromType = intent.getIntExtra("FROM_TYPE", 0);
    }

    @Override
    protected void initToolbar() {
        // Views are bound here, so the fields above are null until initToolbar has run; the
        // binding is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        mSetPwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed here, so a field holding only spaces hides the clear icon,
                // while the validity check below uses the untrimmed text.
                if (editable.toString().trim().length() > 0) {
                    mPwdClear.setVisibility(View.VISIBLE);
                } else {
                    mPwdClear.setVisibility(View.GONE);
                }

                if (ValidatorUtils.isValidPassword(editable.toString())) {
                    // The submit button gets its listener only here, since its id is not among
                    // those given to bindClickIds; it does nothing until the text has been valid
                    // at least once.
                    mSetpwdTv.setOnClickListener(SetPwdActivity.this);
                    mSetpwdTv.setClickable(true);
                    mSetpwdTv.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    mSetpwdTv.setTextColor(ContextCompat.getColor(SetPwdActivity.this, R.color.color_white));
                    mSetpwdTv.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                } else {
                    // The listener set earlier stays attached, so turning clickability off is what
                    // blocks taps after the text becomes invalid again.
                    mSetpwdTv.setClickable(false);
                    mSetpwdTv.setTextColor(ContextCompat.getColor(SetPwdActivity.this, R.color.gray_bdc0c2));
                    mSetpwdTv.setBackgroundResource(R.drawable.stock_login_submit_disabled);
                }

            }
        });


        bindClickIds(R.id.iv_back, R.id.iv_pwd_clear);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;

            case R.id.iv_pwd_clear:
                mSetPwd.getText().clear();
                break;
            // Reached only after the watcher has attached this activity as the button's listener.
            case R.id.setPwd_submit:

                submitPassword();

                break;

        }
    }


    /**
     * 提交新密码
     */
    private void submitPassword() {
        showLoading();
        // Sends the raw, untrimmed text. The request runs on the schedulers from applySchedulers,
        // and the subscription ends at DESTROY so callbacks don't reach a destroyed activity.
        RetrofitManager.getInstance().createBackupService(LoginService.class).initializePwd(mSetPwd.getText().toString())
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel emptyModel, String msg) {
                        hideLoading();
                        if (fromType == 0) {
                            showToast(getString(R.string.pwd_success));
                            startActivityByClass(UserCenterActivity.class);
                            finish();
                        } else {
                            showToast(getString(R.string.pwd_success));
                            startActivityByClass(UserCenterActivity.class);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int e, String msg) {
                        hideLoading();
                        // A 500 code shows the server's own message; any other code, for example
                        // 404, shows the generic friendly error text.
                        if (e == 500) {
                            showToast(msg);
                        } else {
                            showToast(getString(R.string.stock_friendly_error_toast));
                        }
                    }

                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when initToolbar never bound the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Builds the launch intent; typePwd is stored under "FROM_TYPE", the key handleIntent reads.
     */
    public static Intent newIntent(Context context, int typePwd) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra("FROM_TYPE", typePwd);
        return intent;
    }
}
