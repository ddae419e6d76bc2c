/*
 * Wraps a Cordova web view in an inflated layout and sets it up for remote pages: JavaScript and
 * DOM storage on, a whitelist of one host pattern plus the tel and sms schemes, downloads handed
 * to an external viewer, and long presses swallowed. The page client records the current URL and
 * clears the cordovaReady flag on every page start; the hosting activity sets the flag again once
 * Cordova reports it has initialised. The chrome handler keeps file-chooser callbacks in the
 * public fields, and handleActivityResult later completes the one that matches the running API
 * level. The context must implement CordovaInterface, because both clients are built from it.
 */
package com.peltaren.module.open;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class CommCordovaWebview extends RelativeLayout {
    private static final String LOGTAG = "CommCordovaWebview";
    private Context context;
    private TextView titleView;
    private View backButtonView;
    private CordovaInterface cordovaInterface;
    private CordovaWebView webView;
    public ValueCallback<Uri> fileCallbackLegacy;
    private WebChromeHandler chromeHandler;
    public ValueCallback<Uri[]> filePathCallback;
    private PageState pageState;
    private String currentUrl; // 打开的url
    public String extra = "";
    
    public CommCordovaWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In a layout editor preview the constructor returns before inflating, so webView and
        // pageState stay null there.
        if(this.isInEditMode()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout, which is why findViewById on this finds the web view.
        inflater.inflate(R.layout.comm_cordova_webview, this);
        webView = (CordovaWebView) this.findViewById(R.id.mywebview);
        pageState = new PageState();
        // initCordova must run before initWebView, because the web view and chrome clients are
        // built with the cordovaInterface it sets.
        initCordova();
        initWebView();
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }
    
    public void destroyWebView() {
        webView.handleDestroy();
    }
    
    public CordovaWebView getRealWebView() {
        return webView;
    }
    
    public void fireBackButton() {//通知JS需要执行返回
        if(webView != null) {
            // Runs script in the loaded page that fires Cordova's backbutton document event, so
            // the page decides what back means; it only has an effect in a page where the cordova
            // object exists.
            webView.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
        }
    }
    
    // 委托给cordova webview
    public void loadUrl(String url) {
        // onPageStarted also overwrites currentUrl, so after a redirect it holds the last started
        // URL, not this argument.
        currentUrl = url;
        webView.loadUrl(url);
    }
    
    /**
     * Cleared on every page start by the web view client and set true by the activity when it
     * receives cordovaInitFinish; the activity's back handling reads it to choose between the JS
     * event and native history navigation.
     */
    private boolean cordovaReady = false; // 是否可以响应back
    public boolean isCordovaReady(){
        return cordovaReady;
    }

    public void setCordovaReady(boolean cordovaReady){
        this.cordovaReady = cordovaReady;
    }
    
    private void initCordova() {
        // When the check fails, cordovaInterface stays null and only a debug line is logged; the
        // clients created in initWebView still receive that null.
        if(CordovaInterface.class.isInstance(context)) {
            cordovaInterface = (CordovaInterface) context;
        } else {
            Log.d(LOGTAG, "Your activity must implement CordovaInterface to work");
        }
    }

    private void initWebView() {
        // The whitelist entries are added after Config.init, one host pattern and the tel and sms
        // schemes.
        Config.init();
        Config.addWhiteListEntry("https://static.xyzq.cn/*", true);
        Config.addWhiteListEntry("tel:*", true);
        Config.addWhiteListEntry("sms:*", true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 启用 DOM storage API
        webView.getSettings().setDomStorageEnabled(true);
        // 启用应用缓存
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSavePassword(false);
        // A text zoom of 100 keeps page font sizes fixed whatever the system font scale is.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Colour 0 is fully transparent ARGB, so whatever lies behind the layout shows through
        // until the page paints.
        webView.setBackgroundColor(0);// transparent;
        
        webView.setWebViewClient(new CordovaWebViewClient(cordovaInterface, webView) {
            // The back button view is shown only when history allows going back; it is re-checked
            // after each finished load because that is when history changes.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(backButtonView != null && webView != null) {
                    backButtonView.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                }
                pageState.recordFinish();
            }
            
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                
                // Every page start replaces currentUrl and clears cordovaReady, so the activity
                // falls back to native back handling until the new page reports that Cordova is
                // ready again.
                currentUrl = url;
                cordovaReady = false;
                pageState.recordStart();
            }
            
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                pageState.recordError();
            }
        });
        // removeJavascriptInterface only exists from API 11, hence this guard and the TargetApi
        // annotation on the helper.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            removeUnsafeJavascriptInterfaces();
        }
        chromeHandler = new WebChromeHandler(cordovaInterface, webView);
        webView.setWebChromeClient(chromeHandler);
        webView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                // The web view saves nothing itself; the URL goes to whichever app handles
                // ACTION_VIEW, and when no app does, the exception is only printed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Returning true consumes every long press, so the web view's default long-press handling,
        // such as text selection, never starts.
        webView.setOnLongClickListener(new OnLongClickListener() {// 屏蔽长按
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
    }
    
    /**
     * A non-static inner class, so its file-chooser overrides can write the outer view's callback
     * fields and its title handler can read titleView.
     */
    public class WebChromeHandler extends CordovaChromeClient {
        public WebChromeHandler(CordovaInterface ctx, CordovaWebView app) {
            super(ctx, app);
        }
        
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
        
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.e(LOGTAG, "onReceivedTitle:" + title);
            // Example: the title "Account-Home" gives "Home"; the suffix is applied only when it
            // is non-empty and the title does not contain the filtered page marker.
            String titleStr = getTitleSuffix(title);
            if(titleView != null && !TextUtils.isEmpty(titleStr) && !TextUtils.isEmpty(title)) {
                if(!title.contains("spa-require-ylb.html#")) {// 过滤spa-require-ylb.html#
                    titleView.setText(titleStr);
                }
            }
        }
        
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Only one pending chooser is kept, so an earlier request is finished with null before
            // the new callback replaces it.
            if(CommCordovaWebview.this.filePathCallback != null) {
                CommCordovaWebview.this.filePathCallback.onReceiveValue(null);//释放上次资源
            }
            CommCordovaWebview.this.filePathCallback = filePathCallback;// 接受回调
            // Returning true tells WebView the request is handled and will be completed later; no
            // picker is opened here, so the result arrives only through handleActivityResult.
            return true;
        }
        
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // The pre-Lollipop overloads chain down to the three-argument one, defaulting the
            // accept type to any type; none of them use the accept type or capture value.
            openFileChooser(valueCallback, "*/*");
        }
        
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback,
                String acceptType) {
            openFileChooser(valueCallback, acceptType, null);
        }
        
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback,
                String acceptType, String capture) {
            if(fileCallbackLegacy != null) {
                fileCallbackLegacy.onReceiveValue(null);//释放上次资源
            }
            fileCallbackLegacy = valueCallback;// 接受回调
        }
    }
    
    private void deliverFileResult(Uri data) {
        // The field used matches the API level: from Lollipop on, the array callback set by
        // onShowFileChooser, before that the single-Uri callback from openFileChooser. Either
        // field is cleared afterwards, so a callback is completed at most once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(filePathCallback == null) {
                return;
            }
            if(data != null) {
                filePathCallback.onReceiveValue(new Uri[] { data });
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else {
            if(fileCallbackLegacy == null) {
                return;
            }
            if(data != null) {
                fileCallbackLegacy.onReceiveValue(data);
            } else {
                fileCallbackLegacy.onReceiveValue(null);
            }
            fileCallbackLegacy = null;
        }
    }
    
    public void handleActivityResult(int requestCode, int resultCode,
            Intent intent) {
        try {
            // A non-OK result code or a missing intent delivers null, which ends the page's
            // pending file request with no file; requestCode is not checked, so any activity
            // result completes a pending chooser.
            deliverFileResult(resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private String getTitleSuffix(String title) {
        if(TextUtils.isEmpty(title)) {
            return "";
        }
        try {
            // split drops trailing empty strings, so "Home-" yields ["Home"] and returns "Home"; a
            // title made only of dashes yields an empty array, the -1 index throws, and the catch
            // returns an empty string.
            String[] titleStrs = title.split("-");
            return titleStrs[titleStrs.length - 1];
        } catch (Exception e) {}
        return "";
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeUnsafeJavascriptInterfaces() {
        // Removes any interfaces registered under these three names, so they are not exposed to
        // page script.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
    
    public void setRemoteWebView(boolean isRemoteWebView) {
        
    }
    
    /**
     * Holds a start time and a loading flag for the current page; recordFinish and recordError
     * return early unless loading is true.
     */
    static class PageState {
        private String pageUrl = "";
        private boolean loading = false;// 正在加载
        private long startTime;
        private boolean flag = false;
        
        public void recordStart() {
            startTime = System.currentTimeMillis();
            
        }
        
        public void recordFinish() {
            if(!loading) return;
            loading = false;
            
        }
        
        public void recordError() {
            if(!loading) return;
            loading = false;
            
        }
    }
}
