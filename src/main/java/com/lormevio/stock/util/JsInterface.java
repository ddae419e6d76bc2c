/*
 * Bridges JavaScript in a WebView to native navigation and stored values: each
 * @JavascriptInterface method becomes callable from page script once an instance is added to the
 * WebView. A jump either opens WebActivity, starts an activity resolved from a URI, or picks an
 * account-opening screen by broker name. Broker screens and WebActivity start from the Activity
 * given to the constructor, while URI jumps start from the application context.
 */
package com.lormevio.stock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.component.activity.AnxinActivity;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.config.UrlConfig;
import com.jalvirex.fxc.android.ui.OpenMainActivity;
import com.jalvirex.fxc.mobile.account.base.TKOpenDelegateHelper;
import com.peltaren.module.open.CommonWebViewActivity;

import org.json.JSONObject;

public class JsInterface {

    /**
     * Used as the starting context for WebActivity and every broker screen.
     */
    private Activity activity;

    public JsInterface(Activity activity){
        this.activity = activity;

    }

    @JavascriptInterface
    public void stockJsGetJump(int type,String url,String toActivity){
        // Type 0 opens url in WebActivity, with toActivity passed along. Any other type treats url
        // as a broker name, not an address.
        if (type == 0){
            WebActivity.launch(activity, toActivity, url);
        }else{
            jumpToBroker(url);
        }

    }

    @JavascriptInterface
    public String stockAccessToken(){
        // Hands the page script whatever PreferenceUtil holds under accessToken; stockAppId does
        // the same for appId.
        return PreferenceUtil.getString("accessToken");
    }

    @JavascriptInterface
    public String stockAppId(){
        return PreferenceUtil.getString("appId");
    }

    @JavascriptInterface
    public void goToActivity(String url){
        try {
            Context context = StockApplication.getAppContext();
            Intent intent = AppUtils.parseJumpIntent(context, Uri.parse(url));
            // The application context is not an Activity, and starting an activity from it
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("JSInterface", "js jump native: activity not found!->" + url);
        }
    }

    /**
     * 按券商名称跳转到对应的开户界面
     */
    private void jumpToBroker(String name) {
        // Exact string match against four fixed names; an unknown name does nothing.
        if ("安信证券".equals(name)) {
            // 跳转到安信开户界面
            Intent intent = new Intent(activity, AnxinActivity.class);
            activity.startActivity(intent);
        } else if ("联储证券".equals(name)) {
            // 联储证券开户
            openLczqAccount();
        } else if ("兴业证券".equals(name)) {
            // 兴业证券开户
            openXyzqAccount();
        } else if ("华融证券".equals(name)) {
            // 华融证券开户
            openJalvirexAccount();
        }
    }

    /**
     * 联储证券开户
     */
    private void openLczqAccount() {
        Intent intent = new Intent(activity, OpenMainActivity.class);
        String url = "https://appkh.lczq.com/m/openAccount/views/account/index.html?sign_channel=22&branch_no=104";
        intent.putExtra("url", url);
        // The delegate is a static field, so each launch replaces it for the whole process. It
        // forwards each action's "action" string to AnalyticsRecorder.
        TKOpenDelegateHelper.delegate = new TKOpenDelegateHelper.Delegate() {
            @Override
            public void startAction(Context context, JSONObject action) {
                AnalyticsRecorder.recordEvent(context, action.optString("action"));
            }
        };
        activity.startActivity(intent);
    }

    /**
     * 兴业证券开户
     */
    private void openXyzqAccount() {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra("URL", "https://static.xyzq.cn/mopen/main.html?activityid=5001");
        activity.startActivity(intent);
    }

    /**
     * 华融证券开户
     */
    private void openJalvirexAccount() {
        Intent intent = new Intent(activity, com.jalvirex.android.ui.OpenMainActivity.class);
        // Unlike the other brokers, the start URL comes from UrlConfig rather than a literal.
        String url = UrlConfig.h5IndexHttps;
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

}
