/*
 * Screen for changing the user's nickname. The launcher passes the current nickname in the
 * "PARAM_NICKNAME" extra, which handleIntent stores and initToolbar uses to prefill the field. A
 * text watcher switches the clear button, confirm button and underline between active and disabled
 * styles as the field becomes non-empty or empty. Confirm trims the input, validates it, and sends
 * it through LoginService. On success the activity caches the new name in preferences, posts it on
 * the EventBus and closes.
 */
package com.lormevio.stock.component.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.stock.ApiService.LoginService;
import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.common.EventBus;
import com.lormevio.stock.common.SimpleTextWatcher;
import com.lormevio.stock.text.TextHolder;
import com.lormevio.stock.model.EmptyModel;
import com.lormevio.stock.net.HttpResultObserver;
import com.lormevio.stock.net.RetrofitManager;
import com.lormevio.stock.rx.RxSchedulers;
import com.lormevio.stock.rx.rxlife.event.ActivityLifeEvent;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.ValidatorUtils;

public class UserNicknameActivity extends BaseActivity {

    /**
     * 昵称
     */
    private String nickname;

    private ImageView clearButton;
    private EditText nicknameEdit;
    private ImageView backView;
    private TextView confirmView;
    private View lineView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_nickname;
    }

    @Override
    protected void handleIntent(Intent intent) {
        nickname = intent.getStringExtra("PARAM_NICKNAME");
    }

    @Override
    protected void initToolbar() {
        clearButton = findViewById(R.id.nickname_clear);
        confirmView = findViewById(R.id.confirm);

        backView = findViewById(R.id.iv_back);
        lineView = findViewById(R.id.view_line);

        nicknameEdit = findViewById(R.id.nickname);
        // The watcher is registered before the prefill below so that setText fires it and a
        // prefilled name starts with the active styling.
        nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    confirmView.setClickable(true);
                    confirmView.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                    confirmView.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color.color_white));
                    lineView.setBackgroundResource(R.drawable.bg_red_yellow_gradient_5dp);
                } else {
                    clearButton.setVisibility(View.GONE);
                    confirmView.setClickable(false);
                    confirmView.setBackgroundResource(R.drawable.stock_login_submit_disabled);
                    confirmView.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color.black_2c2c2c));
                    lineView.setBackgroundResource(R.color.gray_e0e0e0);
                }
            }
        });
        // When a nickname was passed, the cursor is placed after its last character; a null or
        // empty extra leaves the field blank and the disabled styling untouched.
        if (!TextUtils.isEmpty(nickname)) {
            nicknameEdit.setText(nickname);
            nicknameEdit.setSelection(nickname.length());
        }

        // The view ids bound here are the three cases handled in onClick.
        bindClickViews(new View[]{clearButton, confirmView, backView});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_clear: {
                // Clearing the text triggers the watcher, which hides this button and disables
                // confirm.
                nicknameEdit.setText("");
                break;
            }
            case R.id.confirm: {
                // Trimming makes whitespace-only input empty, so the emptiness check in
                // validateNickname rejects it.
                String newNickname = nicknameEdit.getText().toString().trim();
                if (validateNickname(newNickname)) {
                    submitNickname(newNickname);
                }
                break;
            }
            case R.id.iv_back: {
                finish();
                break;
            }
        }
    }

    /**
     * 校验昵称
     */
    private boolean validateNickname(String newNickname) {
        // Runs before the emptiness check, so if the original nickname was "" and the input trims
        // to "", the same-nickname toast is shown instead of the input prompt. The input is
        // trimmed and the original is not, so " abc " against an original "abc" also counts as
        // unchanged.
        if (TextUtils.equals(nickname, newNickname)) {
            showToast(getString(R.string.same_nickname));
            return false;
        }
        if (TextUtils.isEmpty(newNickname)) {
            showToast(getString(R.string.input_nickname));
            nicknameEdit.requestFocus();
            return false;
        }
        // Every later rejection moves focus back to the field so the user can correct it right
        // away.
        if (!ValidatorUtils.isValidNickname(newNickname)) {
            showToast(getString(R.string.error_nickname));
            nicknameEdit.requestFocus();
            return false;
        }
        // Accepts 4 to 20 inclusive, measured by AppUtils.getDisplayWidth rather than
        // String.length().
        int nicknameLength = AppUtils.getDisplayWidth(newNickname);
        if (nicknameLength < 4) {
            showToast(getString(R.string.least_number_text));
            nicknameEdit.requestFocus();
            return false;
        }
        if (nicknameLength > 20) {
            showToast(getString(R.string.under_number_text));
            nicknameEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 提交到服务端
     *
     * @param newNickname 新昵称
     */
    private void submitNickname(final String newNickname) {
        // With no connection, the request is skipped and no loading indicator is shown.
        if (!checkNetwork()) {
            showToastResId(R.string.stock_network_not_connected);
            return;
        }
        showLoading();
        // The request runs on the schedulers from RxSchedulers and is tied to the DESTROY
        // lifecycle event, so the subscription is bound to this activity's lifetime.
        RetrofitManager.getInstance().createBackupService(LoginService.class)
                .updateUgcNickName(newNickname)
                .compose(RxSchedulers.applySchedulers())
                .compose(bindUntilEvent(ActivityLifeEvent.DESTROY))
                .subscribe(new HttpResultObserver<EmptyModel>(false) {
                    @Override
                    public void onSuccess(EmptyModel emptyModel, String msg) {
                        // The loading indicator is hidden before the toast and finish so it does
                        // not stay on screen.
                        hideLoading();
                        showToast(getString(R.string.congratulation));
                        //跟新缓存
                        PreferenceUtil.putString("LOCAL_USER_NICKNAME", newNickname);

                        //发送EventBus
                        EventBus.getInstance().post(new TextHolder(newNickname));

                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Any code other than -2230 shows the server message through
                        // showToastOrResId, with the generic friendly error string passed as the
                        // resource alternative.
                        super.onFailure(code, msg);
                        hideLoading();
                        if (code == -2230) {     //昵称重复
                            showToast(getString(R.string.nickname_exist));
                        } else {
                            showToastOrResId(msg, R.string.stock_friendly_error_toast);  //失败错误土司
                        }
                    }
                });
    }

    /**
     * 打开当前页面
     */
    public static void start(Context context, String nickname) {
        // The extra key must match the one read in handleIntent, or the screen opens with an empty
        // field.
        Intent intent = new Intent(context, UserNicknameActivity.class);
        intent.putExtra("PARAM_NICKNAME", nickname);
        context.startActivity(intent);
    }
}
