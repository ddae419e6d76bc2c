/*
 * Base screen that shows one web page under a toolbar, with subclasses supplying the URL and title
 * through getUrl and getPageTitle and receiving page titles through setPageTitle. onCreate
 * inflates activity_base_webview, initViews looks up the toolbar, WebView and back button, and
 * setupContent then configures and loads the URL and sets the toolbar title. Links stay inside the
 * same WebView, downloads are handed to another app with ACTION_VIEW, and certificate errors
 * cancel the load.
 */
package com.peltaren.module.open.bases;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.peltaren.module.open.R;
import com.peltaren.module.open.views.OpenModuleCommToolBar;

public abstract class OpenModuleBaseWebViewActivity extends OpenModuleBaseActivity {
    /**
     * Lets the anonymous DownloadListener below call startActivity on this activity.
     */
    protected OpenModuleBaseWebViewActivity self = this;
    private static String TAG = "BaseWebViewActivity";
    protected OpenModuleCommToolBar toolBar;
    protected WebView webView;
    private Button backButton;
    //抽象
    public abstract String getUrl();
    public abstract String getPageTitle();
    public abstract void setPageTitle(String title);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        initViews();                                            //初始化视图
        // setupContent reads the fields set by initViews, so it must run after it; it also calls
        // getUrl and getPageTitle, so subclasses must be able to answer them during onCreate.
        setupContent();
    }
    /**
     * An override must still assign webView and toolBar, because setupContent skips loading and
     * titling when either is null.
     */
    protected void initViews() {
        toolBar = (OpenModuleCommToolBar) findViewById(R.id.webview_title);
        webView = (WebView) findViewById(R.id.webview_content);
        // Uses the same id, btn_back, that the toolbar gives its own back button.
        backButton = (Button)findViewById(R.id.btn_back);
    }
    private void setupContent() {
        // getUrl is called twice here, so it should return the same value on both calls; an empty
        // or null URL leaves the WebView unconfigured and blank.
        if (!TextUtils.isEmpty(getUrl()) && this.webView != null)
            configureWebView(getUrl());
        if (!TextUtils.isEmpty(getPageTitle()) && this.toolBar != null)
            toolBar.setTitle(getPageTitle());
    }
    public Button getBackButton(){
        return backButton;
    }
    public WebView getWebView() {
        return webView;
    }

    /**
     * JavaScript is on and zoom is off; DOM storage is first turned off and then on again below,
     * so it ends enabled.
     */
    protected void configureWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);   // 设置支持js
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);            // 缩放至屏幕大小
        webView.getSettings().setLightTouchEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);            //是否使用内置的缩放机制
        webView.getSettings().setSupportZoom(false);                    //是否支持缩放
        webView.getSettings().setBlockNetworkImage(false);              //是否阻止图片加载
        webView.getSettings().setDomStorageEnabled(false);                //是否支持Dom storage
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //设置布局算法

        webView.setBackgroundColor(Color.parseColor("#000000"));
        webView.setBackgroundResource(R.color.bg_common_white);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadData(null, "text/html", "UTF-8");

        webView.getSettings().setDomStorageEnabled(true);   // 开启localStorage

        /**Application Cache的特点
        离线Web应用程序维护在HTML5 Application Cache应用程序缓存中。
        该缓存指定资源如JavaScript文件、CSS文件、 图片（如PNG、JPG、GIF）、视频和SQL数据库的文件列表，这些资源可以被下载再本地保存。
        如果离线Web应用程序有任何资源没有被缓存，则不能再离线状态下运行。
        */
        webView.getSettings().setAppCacheMaxSize(1024 * 8192);    //设置缓存大小，最大值为8MB
        // The app cache lives in the application's cache directory, which the system may clear.
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);             //是否支持文件访问
        webView.getSettings().setAppCacheEnabled(true);             //是否支持HTML的“application cache” 功能
        webView.getSettings().getUserAgentString();

        webView.loadUrl(url);
        // Going through createWebViewClient lets a subclass return its own subclass of
        // WebViewClientImpl.
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(new WebChromeClientImpl());

        //此处接管下载，交给外部应用打开
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimetype,
                                        long contentLength) {
                // If no installed app handles ACTION_VIEW for the download URL, the
                // ActivityNotFoundException is only printed and the tap has no visible effect.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    self.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Public and overridable; an override must return WebViewClientImpl or a subclass of it.
     */
    public WebViewClientImpl createWebViewClient()
    {
        return new WebViewClientImpl();
    }
    /**
     *
     * 实现WebView和客户端不断通信
     * WebViewClientImpl
     *
     */
    protected class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every requested URL, whatever its scheme, is loaded in this same WebView, and
            // returning true tells the WebView the request was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such a page is not shown.
            handler.cancel();
        }
    }

    /**
     * WebChromeClientImpl WebChrome客户端类，辅助WebView处理JavaScript的对话框、网站图标、
     * 网站title、加载进度等。
     *
     */
    protected class WebChromeClientImpl extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only forwards to the superclass; load progress is not shown anywhere.
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each title the page reports goes to the subclass's setPageTitle; the toolbar is not
            // updated here.
            setPageTitle(title);
        }
    }
}
