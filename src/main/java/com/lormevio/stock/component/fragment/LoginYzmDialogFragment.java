/*
 * Dialog that asks for an image captcha before an SMS code is sent to a phone number. show passes
 * the phone and a forgot-password flag through the arguments. onCreateView reads them, loads a
 * captcha image for that phone and watches the input to switch the underline and submit-button
 * styles. Submitting checks the network and the input, then asks the backup service to send the
 * code. On success it opens the SMS screen with the same phone and flag. On failure it shows the
 * server message and loads a new captcha.
 */
package com.lormevio.stock.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseLoginFragment;
import com.lormevio.stock.common.SimpleTextWatcher;
import com.lormevio.stock.component.activity.login.LoginSmsActivity;
import com.lormevio.stock.model.LoginLogicModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.FragmentLifeEvent;
import com.lormevio.stock.util.ApiUrls;
import com.lormevio.stock.util.NetworkUtil;
import com.lormevio.stock.util.StringUtils;

public class LoginYzmDialogFragment extends BaseLoginFragment implements View.OnClickListener {

    @BindView(R.id.iv_yzm)
    ImageView mYzmIv;
    @BindView(R.id.iv_submit_yzm)
    ImageView mYzmSubmitIv;
    @BindView(R.id.et_input_yzm)
    EditText mYzmEt;
    @BindView(R.id.dialog_line)
    View mLine;
    @BindView(R.id.iv_yzm_clear)
    ImageView mYzmClear;

    private String phone;
    private boolean forgetPwd;


    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must come from show. Without them getArguments() is null and this throws.
        // FORGET_PWD defaults to false.
        phone = getArguments().getString("PARAM_PHONE");
        forgetPwd=getArguments().getBoolean("FORGET_PWD",false);
        View view = inflater.inflate(R.layout.fragment_login_yzm_dialog, container, false);
        unbinder = ButterKnife.bind(this, view);
        mYzmSubmitIv.setBackgroundResource(R.drawable.dialog_gray_next);
        // The random rn query value gives each request a distinct URL, so a new captcha is fetched
        // instead of a stored image.
        Glide.with(this).load(ApiUrls.getCaptchaImageUrl()+"?rn="+Math.random()+"&mobileNo="+phone).into(mYzmIv);
        mYzmEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows whenever there is any input. The active styling applies
                // only at exactly 6 characters, so 5 or 7 characters both show the gray underline
                // and gray button.
                if (s.toString().length() > 0) {
                    mYzmClear.setVisibility(View.VISIBLE);
                } else {
                    mYzmClear.setVisibility(View.GONE);
                }
                if (s.toString().length() == 6) {
                    mLine.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    mYzmSubmitIv.setBackgroundResource(R.drawable.dialog_yellow_next);
                } else {
                    mLine.setBackgroundResource(R.color.gray_e0e0e0);
                    mYzmSubmitIv.setBackgroundResource(R.drawable.dialog_gray_next);
                }
            }
        });
        bindClickIds(view,R.id.iv_close,R.id.iv_yzm,R.id.iv_submit_yzm,R.id.iv_yzm_clear);
        return view;
    }

    /**
     * Unlike LoginSetPwdFragment.show, this adds the fragment and commits with
     * commitAllowingStateLoss instead of DialogFragment.show. Because of that, it does not throw
     * when called after the host's state has been saved.
     */
    public static void show(FragmentManager fragmentManager, String phone,boolean forgetPwd){
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prev = fragmentManager.findFragmentByTag("");
            if (null != prev) {
                ft.remove(prev);
            }
            LoginYzmDialogFragment loginDialogFragment = new LoginYzmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phone);
        bundle.putBoolean("FORGET_PWD",forgetPwd);
        loginDialogFragment.setArguments(bundle);
        ft.add(loginDialogFragment,"");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismissAllowingStateLoss();
                break;
            case R.id.iv_submit_yzm:
                submitCode(mYzmEt.getText().toString());
                break;
            case R.id.iv_yzm_clear:
                mYzmEt.getText().clear();
                // clearing the input also reloads the captcha image
            case R.id.iv_yzm:
                // Reached both by tapping the image and by falling through from the clear button.
                // The input is cleared in both cases so the answer always refers to the image now
                // shown.
                Glide.with(this).load(ApiUrls.getCaptchaImageUrl()+"?rn="+Math.random()+"&mobileNo="+phone).into(mYzmIv);
                mYzmEt.getText().clear();
                break;
        }
    }

    private void submitCode(String code) {

        if (!NetworkUtil.isNetworkAvailable()) {
            showToastResId(R.string.stock_network_not_connected);
            return;
        }

        // The checks run in order: network, then blank, then length. Each shows its own message
        // and stops. For example, a 4-character code passes the blank check and is stopped by the
        // length check, while 7 characters pass all three.
        if (StringUtils.isBlank(code)) {
            showToastResId(R.string.not_null_input);
            return;
        }

        if (code.length() < 6) {
            showToastResId(R.string.yzm_not_enough);
            return;
        }

        LoginService backupService = RetrofitManager.getInstance().createBackupService(LoginService.class);
        // Type "3" is sent for the forgot-password flow and "2" otherwise. The request is dropped
        // when the view is destroyed, so a late response does not reach released views.
        backupService.getSendFromImg(phone,forgetPwd?"3":"2",code)
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(FragmentLifeEvent.DESTROY_VIEW))
                .subscribe(new HttpResultObserver<LoginLogicModel>() {
                    @Override
                    public void onSuccess(LoginLogicModel result, String message) {
                        // The SMS screen receives the same phone the captcha was checked against,
                        // along with the forgot-password flag from the arguments.
                        Intent intent = LoginSmsActivity.createIntent(getContext(),phone,true,forgetPwd);
                        startActivity(intent);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showToast(message);
                        // After a failed check, a new image with a new rn value is requested and
                        // the input is cleared, so the next attempt answers the new captcha.
                        Glide.with(getContext()).load(ApiUrls.getCaptchaImageUrl()+"?rn="+Math.random()+"&mobileNo="+phone).into(mYzmIv);
                        mYzmEt.getText().clear();
                    }
                });
    }

}
