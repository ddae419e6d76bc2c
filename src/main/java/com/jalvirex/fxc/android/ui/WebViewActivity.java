/*
 * A secondary web screen that registers itself as the module "extra". It reads the url, title and
 * statusColor extras, and when a title is given it swaps in a custom title bar tinted with
 * statusColor. It then installs a WebViewClient that intercepts some links and loads the url. A
 * link containing "back_open" finishes the screen with RESULT_OK. onMessageReceive answers only
 * message id 50100, and onDestroy releases the WebView and removes the module.
 */
package com.jalvirex.fxc.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.activity.BaseWebActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.fxc.mobile.account.R;
import com.jalvirex.fxc.mobile.account.tools.Logger2;

public class WebViewActivity extends BaseWebActivity implements IModule {
    private String url, title;
    /**
     * The default is overwritten in onCreate by the extra, which may be null.
     */
    private String statusColor = "#333333";

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //模块初始化
        ModuleManager.getInstance().registerModule(this, "extra");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        statusColor = getIntent().getStringExtra("statusColor");
        //覆盖title
        if( title != null && !title.isEmpty()) {
            View titleView = View.inflate(this, R.layout.fxc_kh_web_title_view, null);
            TextView textView = (TextView) titleView.findViewById( R.id.title );
            ImageView back = (ImageView) titleView.findViewById( R.id.back );
            textView.setText(title);
            try {
                // If statusColor is absent or malformed, parseColor throws, the catch absorbs it,
                // and the title view keeps its own background.
                titleView.setBackgroundColor(Color.parseColor(statusColor));
            } catch (Exception e) {
            }
            back.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            } );
            setTitleBar(titleView);
        }
        getWebView().setWebViewClient(new WebViewClient(){
            // 返回true表示已处理该url，否则交给默认处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.i("asos","shouldOverrideUrlLoading == " + url);
                // Returning true stops the WebView from loading that URL.
                if(url.contains( "javascripts:void(0)" )) return true;
                // Sets RESULT_OK with an empty intent and finishes, which hands control back to
                // the starting activity's onActivityResult.
                if(url.contains( "back_open" )) {
                    Intent intent = new Intent(  );
                    setResult( RESULT_OK, intent );
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cast requires getWebView to return a MyWebView.
        MyWebView myWebView = (MyWebView) getWebView();
        myWebView.setIsPersistence(false);
        WebViewManager.getInstance().releaseWebView (myWebView);
        ModuleManager.getInstance().removeModule("extra");
    }

    @Override
    public void onModuleMessage(ModuleMessage message) {

    }

    @Override
    public String returnWebViewName() {
        return "extra";
    }

    @Override
    public String onMessageReceive(AppMessage message) {
        // Message 50100 is answered with buildMessageReturn(1, null, null). Every other id gets
        // null.
        int messageId = message.getMsgId();
        String result = null;
        switch ( messageId ) {
            case 50100: {
                MessageManager messageManager = MessageManager.getInstance(this);
                result = messageManager.buildMessageReturn( 1, null, null );
                return result;
            }
        }
        return null;
    }
}
