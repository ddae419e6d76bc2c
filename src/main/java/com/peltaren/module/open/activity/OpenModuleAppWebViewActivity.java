/*
 * Shows a web page whose address comes from the "URL" intent extra. The base web view activity
 * loads the page and reads the address through getUrl(). A title is also kept and mirrored onto
 * the toolbar.
 */
package com.peltaren.module.open.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peltaren.module.open.bases.OpenModuleBaseWebViewActivity;

/**
 * Web view
 */
public class OpenModuleAppWebViewActivity extends OpenModuleBaseWebViewActivity {
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that getUrl() already returns the address while the base
        // class sets itself up.
        url = getIntent().getStringExtra("URL");
        super.onCreate(savedInstanceState);
        getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    public void setPageTitle(String title) {
        this.title = title;
        toolBar.setTitle(title);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected void onDestroy() {
        if (getWebView() != null) {
            // The page is blanked and its history cleared before the view is detached and
            // destroyed. The view must leave its parent before destroy().
            getWebView().loadDataWithBaseURL(null, "",
                    "text/html", "utf-8", null);

            getWebView().clearHistory();
            ((ViewGroup) getWebView().getParent()).removeView(getWebView());
            getWebView().destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first; only when none is left does the key close the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
