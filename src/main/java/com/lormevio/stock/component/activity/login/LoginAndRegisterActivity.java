/*
 * Entry screen with two choices: one opens LoginActivity, and the other skips sign-in and opens
 * StockMainActivity. Each click records an analytics event, named by a string resource, and then
 * finishes this screen, so pressing back does not return here.
 */
package com.lormevio.stock.component.activity.login;

import android.view.View;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.util.AnalyticsRecorder;

public class LoginAndRegisterActivity extends BaseActivity {
    private TextView goAroundView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_and_register;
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
        goAroundView = findViewById(R.id.tv_go_around);
        // Both ids are routed to onClick. goAroundView is looked up, but click handling here goes
        // only by id.
        bindClickIds(new int[]{R.id.tv_register,R.id.tv_go_around});
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.tv_register:
                startActivityByClass(LoginActivity.class);
                AnalyticsRecorder.recordEvent(this, getString(R.string.yystock_fastlogin));
                finish();
                break;
            case R.id.tv_go_around:
                startActivityByClass(StockMainActivity.class);
                AnalyticsRecorder.recordEvent(this, getString(R.string.yystock_skipfastlogin));
                finish();
                break;
        }
    }
}
