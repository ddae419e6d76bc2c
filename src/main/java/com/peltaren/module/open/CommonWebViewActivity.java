/*
 * Hosts the CommCordovaWebview as a Cordova-capable screen: it reads a URL extra, loads it only if
 * it is http or https, and implements CordovaInterface so plugins can start activities and post
 * messages back. On creation it requests five runtime permissions as a chain, where each grant
 * triggers the next request. Activity results go to every permission helper, then to the web
 * view's pending file chooser, then to the last plugin that asked for a result. Plugin messages
 * are applied on the UI thread to mark Cordova ready, set the title text or show and hide the
 * title bar, and the back handler uses that readiness to choose between a JavaScript event and
 * native navigation.
 */
package com.peltaren.module.open;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltaren.module.open.util.RuntimePermissionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class CommonWebViewActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback, CordovaInterface {
    private RelativeLayout titleBar;
    private TextView titleText;
    private String url;
    private CommCordovaWebview webView;
    private RuntimePermissionUtils cameraPermission;
    private RuntimePermissionUtils audioPermission;
    private RuntimePermissionUtils storagePermission;
    private RuntimePermissionUtils locationPermission;
    private RuntimePermissionUtils phonePermission;
    
    /**
     * The cached pool returned by getThreadPool for Cordova plugins' background work; it creates
     * threads on demand and reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Set by startActivityForResult and setActivityResultCallback; onActivityResult forwards to it
     * and never clears it, so the last registered plugin keeps receiving results.
     */
    protected CordovaPlugin activityResultPlugin = null;// 存留上次回调插件
    protected boolean cordovaEnabled = true;
    protected boolean savedCordovaEnabled;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page address comes from the string extra named URL; a missing extra leaves it null,
        // which loadUrlIntoWebView treats as unsupported.
        url = getIntent().getStringExtra("URL");
        setContentView(R.layout.activity_comm_webview);
        getWindow().setBackgroundDrawable(null);
        webView = (CommCordovaWebview) findViewById(R.id.webview);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.title);
        // Permissions are requested before the page loads, but the load is not made to wait for
        // their results.
        initPermissions();
        //加载H5
        loadUrlIntoWebView();
        Log.e("CommonWebViewActivity", "openSDKVerionCode=2_SDKVerionCodeName=1.0.1");
    }

    /**
     * 依次申请权限:CAMERA>RECORD_AUDIO>WRITE_EXTERNAL_STORAGE>ACCESS_COARSE_LOCATION>READ_PHONE_STATE
     */
    private void initPermissions(){
        // The helpers are built in reverse chain order so that each onGranted can refer to a
        // helper that is already assigned; only the camera request is started directly.
        phonePermission = new RuntimePermissionUtils(this, Manifest.permission.READ_PHONE_STATE, new RuntimePermissionUtils.PermissionCallback() {

            @Override
            public void onGranted() {
                //权限检查通过后操作
            }
        });
        locationPermission = new RuntimePermissionUtils(this, Manifest.permission.ACCESS_COARSE_LOCATION, new RuntimePermissionUtils.PermissionCallback() {

            @Override
            public void onGranted() {
                phonePermission.requestPermission();//请求链式读取电话权限
            }
        });
        storagePermission = new RuntimePermissionUtils(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new RuntimePermissionUtils.PermissionCallback() {

            @Override
            public void onGranted() {
                locationPermission.requestPermission();//请求位置权限
            }
        });
        audioPermission = new RuntimePermissionUtils(this, Manifest.permission.RECORD_AUDIO, new RuntimePermissionUtils.PermissionCallback() {

            @Override
            public void onGranted() {
                storagePermission.requestPermission();//请求读写权限
            }
        });
        cameraPermission = new RuntimePermissionUtils(this, Manifest.permission.CAMERA, new RuntimePermissionUtils.PermissionCallback() {

            @Override
            public void onGranted() {
                audioPermission.requestPermission(); //请求录音权限
            }
        });
        cameraPermission.requestPermission();// 请求相机权限
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every helper receives every result, and requestCode is passed through unchanged so each
        // can match it against its own request.
        storagePermission.onRequestPermissionsResult(requestCode, grantResults);
        audioPermission.onRequestPermissionsResult(requestCode, grantResults);
        cameraPermission.onRequestPermissionsResult(requestCode, grantResults);
        locationPermission.onRequestPermissionsResult(requestCode, grantResults);
        phonePermission.onRequestPermissionsResult(requestCode, grantResults);
    }
    
    private void loadUrlIntoWebView() {
        // Only strings starting with http: or https: are loaded; null, file paths and other
        // schemes show a toast instead.
        if(url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
            webView.setRemoteWebView(true);
            webView.loadUrl(url);
        } else {
			Toast.makeText(getActivity(), "不支持本地H5", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            webView.destroyWebView();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
    
    public void onBack(View view) {
        // Example: on a page that has posted cordovaInitFinish, back fires the JS event and the
        // page decides; before that, or after a new page starts and clears the flag, the web view
        // goes back in its history, and with no history left the activity finishes.
        if(webView.isCordovaReady()) {//通知页面处理js返回事件，由js调用native close等方法，但是当前容器不处理这些返回的动作
            Log.e("CommonWebViewActivity", "mWebView.isCordovaReady, so call JS backbutton");
            notifyBackPressed();
        } else if(webView.getRealWebView().canGoBack()) {//js处理不了的自己处理
            Log.e("CommonWebViewActivity", "canGoBack, so call origainal goBack");
            webView.getRealWebView().goBack();
        } else {
            Log.e("CommonWebViewActivity", "can not GoBack, so call finish");
            finish();
        }
    }

    private void notifyBackPressed() {
        webView.fireBackButton();// js执行backbutton事件
    }
    
    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent,
            int requestCode) {
        activityResultPlugin = plugin;
        // The previous cordovaEnabled is saved before it is cleared for a plugin request; a null
        // plugin stores the value without changing it.
        savedCordovaEnabled = cordovaEnabled;// 保存上次cordovaEnabled
        if(plugin != null) {
            cordovaEnabled = false;// 保存后再覆盖
        }
        super.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultPlugin = plugin;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Results go first to the permission helpers, then to the file chooser, then to the
        // plugin, so one result can reach several receivers; the web view's handler ignores
        // requestCode.
        storagePermission.onActivityResult(requestCode, resultCode, intent);
        audioPermission.onActivityResult(requestCode, resultCode, intent);
        cameraPermission.onActivityResult(requestCode, resultCode, intent);
        locationPermission.onActivityResult(requestCode, resultCode, intent);
        phonePermission.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
        webView.handleActivityResult(requestCode, resultCode, intent);// 回调文件返回
        CordovaPlugin callback = activityResultPlugin;
        if(callback != null) {// 进行插件代理
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    public Object onMessage(String id, final Object data) {// 接收CordovaPlugin发来的消息
        Log.e("CommonWebViewActivity", "onMessage(" + id + "," + data + ")");
        final String message = id;
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(TextUtils.isEmpty(message)) {
                    return;
                }
                if(message.equals("cordovaInitFinish")) {//cordova初始化完成
                    webView.setCordovaReady(true);
                } else if(message.equals("setTitleBar")) {
                    // setTitleBar expects a String payload, because data is cast to String here.
                    titleText.setText((String) data);
                } else if(message.equals("showBar")) {
                    // showBar accepts the string "1" or "true"; anything else, including a Boolean
                    // true object, hides the bar.
                    titleBar.setVisibility("1".equals(data) || "true".equals(data) ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Always returns null, so no reply is passed back to the sender.
        return null;
    }
    
    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
    
    @Override
    public Activity getActivity() {
        return this;
    }
    
}
