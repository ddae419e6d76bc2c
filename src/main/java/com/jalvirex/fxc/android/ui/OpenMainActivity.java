/*
 * Hosts the account-opening web flow. onCreate sets the layout, turns on WebView debugging for
 * debuggable builds, adds an OpenWebFragment carrying the intent's url, asks for runtime
 * permissions, and pushes itself onto ThinkiveInitializer's activity stack. Every onStart copies
 * the WebView cookie for the stored server URL into NetWorkService. Permission results go back
 * through PermissionManager, and an activity result with request code 888 reloads the fragment's
 * WebView. Back needs two presses within two seconds before the WebView is released and the
 * activity finishes; onDestroy removes the module and pops the activity.
 */
package com.jalvirex.fxc.android.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.android.common.IntentExtraKeys;
import com.jalvirex.fxc.android.common.ToastUtils;
import com.jalvirex.fxc.android.grand.PermissionCallback;
import com.jalvirex.fxc.android.grand.PermissionManager;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.tools.Logger2;

import java.util.Locale;

public class OpenMainActivity extends FragmentActivity {

    private OpenWebFragment webFragment;
    private long lastBackPressTime = 0;

    /**
     * Looks up "serverUrl" in MemoryStorage and returns early when it is empty. NetWorkService
     * only receives a cookie when CookieManager holds a non-empty one for that URL, so an existing
     * NetWorkService cookie is never cleared here. CookieSyncManager.createInstance has to run
     * before sync.
     */
    private void syncCookies() {
        CookieSyncManager.createInstance(this).sync();
        CookieManager instance = CookieManager.getInstance();
        MemoryStorage memoryStorage = new MemoryStorage();
        String serverUrl = memoryStorage.loadData( "serverUrl" );
        if(TextUtils.isEmpty( serverUrl )) return;
        String cookie = instance.getCookie(serverUrl);
        Log.e("asos","serverUrl == " + serverUrl);
        if(!TextUtils.isEmpty( cookie )) {
            NetWorkService.getInstance().setCookie( serverUrl, cookie);
        }
    }

    /**
     * Assigns webFragment, which onActivityResult and onBackPressed read later. A missing "url"
     * extra passes null into the fragment's arguments.
     */
    protected void setupContent() {
        webFragment = new OpenWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra("url"));
        webFragment.setArguments(bundle);
        // The container id must exist in fxc_kh_activity_main, so this only works after
        // setContentView in onCreate.
        getSupportFragmentManager().beginTransaction().add(R.id.fxc_kh_content_main, webFragment).commit();
        // 动态申请权限
        PermissionManager.getInstance().requestPermissions( this,
                new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"}, new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
                String content = String.format(Locale.getDefault(), "Permission %s has been denied.", permission);
                ToastUtils.show( OpenMainActivity.this, content );
            }
        } );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        Logger2.d( "open main onActivityResult" );
        // Any request code other than 888 is ignored.
        switch (requestCode) {
            case 888:
                webFragment.getWebView().reload();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 优先处理 键盘的显示和隐藏
        if (KeyboardManager.getInstance() != null && KeyboardManager.getInstance().isShowing()) {
            KeyboardManager.getInstance().dismiss();
        } else {
            // Example: the first press at t=10000 sees 10000-0 > 2000, shows the toast and stores
            // 10000. A press at 11500 gives 1500 ≤ 2000 and exits. A press at 12500 would show the
            // toast again instead.
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastBackPressTime > 2000) {
                Toast.makeText( this, "再按一次退出开户流程", Toast.LENGTH_SHORT ).show();
                lastBackPressTime = currentTime;
                return;
            }
            // The stored time is cleared so the exiting press does not count as the first press of
            // a later pair.
            lastBackPressTime = 0;
            if (webFragment != null) {
                // Persistence is switched off before the view is handed to releaseWebView, the
                // same order WebViewActivity.onDestroy uses.
                webFragment.getWebView().setIsPersistence(false);
                WebViewManager.getInstance().releaseWebView(webFragment.getWebView());
            }
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.fxc_kh_activity_main );
        //可调试的构建才开启webview调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Runs after setContentView because the fragment is added to a container in that layout.
        setupContent();
        ThinkiveInitializer.getInstance().pushActivity( getClass().getName(), this );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the module registered under IntentExtraKeys.MODULE_NAME and pops the entry
        // pushed in onCreate under the same class name.
        ModuleManager.getInstance().removeModule(IntentExtraKeys.MODULE_NAME);
        ThinkiveInitializer.getInstance().popActivity( getClass().getName() );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger2.i( "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()" );
        // requestCode is not checked. Every result is passed to PermissionManager.handleResult.
        PermissionManager.getInstance().handleResult( permissions, grantResults );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first one, so the cookie is copied again whenever the
        // activity becomes visible.
        syncCookies();
    }

}
