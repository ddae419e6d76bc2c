/*
 * Shows the layout's EssenceKhWebView, passes it the production environment and the relative page
 * "h5kh/index.htm", and registers a callback whose only action is to close this activity.
 */
package com.lormevio.stock.component.activity;

import cn.com.solrinix.kaihu.webview.EssenceKhWebView;
import cn.com.solrinix.kaihu.webview.a;

import com.lormevio.stock.R;
import com.lormevio.stock.base.BaseActivity;

public class AnxinActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anxin;
    }

    @Override
    protected void initToolbar() {
        EssenceKhWebView view = findViewById(R.id.essenceKhWebView);
        view.a(EssenceKhWebView.KHSDK_ENV.PRD, "h5kh/index.htm");
        view.a(new a() {
            @Override
            public void a() {
                finish();
            }
        });
    }

}
