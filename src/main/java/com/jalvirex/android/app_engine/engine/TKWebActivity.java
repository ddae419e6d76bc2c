/*
 * Hosts an H5 page in a TKWebView under a title bar, either loading remote URLs directly or
 * serving pages unpacked from a zip under the app's files/www directory. In local mode, onCreate
 * seeds the stored H5 version on first run. When www is empty it then copies the versioned asset
 * zip there, unzips it, deletes the zip and sends H5FilesReadyCallback, which replays any URL that
 * loadUrl held back in mCacheUrl. setUseLocalFiles must run before this class's onCreate.
 * callMessage pushes data into the page, and the keyboard hooks shrink the WebView and pad it with
 * a blank view.
 */
package com.jalvirex.android.app_engine.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.android.app_engine.basic.BasicJSInterface;
import com.jalvirex.android.app_engine.basic.TKWebView;
import com.jalvirex.android.app_engine.beans.AppMsg;
import com.jalvirex.android.app_engine.utils.FileUtils;
import com.jalvirex.android.app_engine.utils.PreferencesUtils;
import com.jalvirex.android.app_engine.utils.ScreenUtils;
import com.jalvirex.android.app_engine.utils.StringUtils;
import com.jalvirex.android.base.views.IMELinearLayoutForWeb;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于WebView的Activity
 */
public abstract class TKWebActivity extends TKActivity {

    /**
     * Vertical column holding the title bar above the WebView; the keyboard placeholder is
     * appended to it while the keyboard is open.
     */
    private LinearLayout mWebLayout;
    /**
     * Blank 250dp view that onSoftKeyboardOpen adds under the WebView and onSoftKeyboardClose
     * removes.
     */
    private View mFakeKeyboard;
    private FrameLayout mTitleBar;

    protected TKWebView appView;

    /**
     * Root view; onSoftKeyboardOpen reads its touchPoint to find where the user tapped.
     */
    private IMELinearLayoutForWeb mRootLayout;

    /**
     * Subdirectory of the app's files directory that holds both the copied zip and the unpacked
     * pages.
     */
    public static final String DIR_H5_FILES = "www";
    // 存储H5包版本号的键值
    public static final String KEY_H5_VERSION = "h5_version";
    /**
     * Name under which a BasicJSInterface is exposed to the page's JavaScript.
     */
    private static final String JS_INTERFACE_NAME = "external";

    private static final String H5_UPDATE_FILE_EXTENSION = ".zip";
    private static final String RELEASE_ZIP_NAME = "m.zip";
    // 要缓存的url
    private String mCacheUrl;
    private boolean mIsH5FilesReady = false;
    /**
     * While false, loadUrl stores URLs in mCacheUrl instead of loading them; it starts true and
     * nothing in this class clears it.
     */
    private boolean mIsWebViewReady = true;
    /**
     * Selects local-file mode; it is read in onCreate and loadUrl, so it must be set before
     * onCreate runs.
     */
    private boolean mIsUseLocalFiles = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view tree is built right after the base onCreate, so appView exists before any
        // subclass calls loadUrl or addJavascriptInterface.
        super.onCreate(savedInstanceState);

        setContentView(createView());

        if (mIsUseLocalFiles) {
            // The stored version is seeded from the config only when none is stored yet (-1), so a
            // later config change does not overwrite it here.
            final int configVersion = ConfigStore.getIntConfigValue("system", "H5_VERSION");
            int oldVersion = PreferencesUtils.getInt(this, KEY_H5_VERSION, -1);
            if (-1 == oldVersion) {
                PreferencesUtils.putInt(this, KEY_H5_VERSION, configVersion);
            }

            // An empty or missing www starts the copy, unzip and delete steps in that order:
            // unzipFiles reads the zip that the copy wrote, and deleteZipFiles removes it only
            // after unpacking.
            if (!checkIfH5FilesExist()) {
                startTask(new CallBack.SchedulerCallBack() {
                    @Override
                    public void handler(MessageAction action) {
                        // The copy uses the version stored in preferences, while unzip and delete
                        // use configVersion; on first run both hold the same value.
                        copyH5FromAssetToFiles();
                        try {
                            unzipFiles(TKWebActivity.this, configVersion);
                            mIsH5FilesReady = true;
                            deleteZipFiles(TKWebActivity.this, configVersion);
                            action.transferAction(0, null, new H5FilesReadyCallback());
                        } catch (Exception e) {
                            Logger.info("解压失败：" + e.getMessage());
                        }
                    }
                });
            } else {
                mIsH5FilesReady = true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Creates www as a side effect, giving the later copy a target directory. Returns false when
     * the listing is null or empty, and true if www holds any entry at all, a leftover zip
     * included.
     */
    private boolean checkIfH5FilesExist() {
        File dir = new File(getH5DirPath(this));
        if (!dir.exists()) {
            dir.mkdirs();// 创建目录
        }
        String[] list = dir.list();
        if (null == list || list.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds root, then the column, then the title bar and WebView inside it; the placeholder view
     * is created here but attached only while the keyboard is open.
     */
    private View createView() {
        mRootLayout = new IMELinearLayoutForWeb(this);
        mRootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRootLayout.setBackgroundColor(Color.WHITE);

        mWebLayout = new LinearLayout(this);
        mWebLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebLayout.setOrientation(LinearLayout.VERTICAL);
        mWebLayout.setBackgroundColor(Color.WHITE);

        mTitleBar = new FrameLayout(this);
        appView = new TKWebView(this);

        mFakeKeyboard = new View(this);

        mTitleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        appView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setDomStorageEnabled(true);
        String cachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        appView.getSettings().setAppCachePath(cachePath);
        appView.getSettings().setAllowFileAccess(true);
        appView.getSettings().setAppCacheEnabled(true);
        appView.getSettings().setAllowFileAccessFromFileURLs(true);
        appView.getSettings().setDatabaseEnabled(true);
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本视图中打开同一来源的页面，其他链接交给外部浏览器
                Uri uri = Uri.parse(url);
                // String.valueOf keeps a null current URL from reaching Uri.parse; the text "null"
                // has no scheme, so any link that has a scheme then goes to ACTION_VIEW.
                Uri page = Uri.parse(String.valueOf(view.getUrl()));
                if (TextUtils.equals(uri.getScheme(), page.getScheme()) && TextUtils.equals(uri.getAuthority(), page.getAuthority())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                return true;
            }
        });
        appView.setVerticalScrollBarEnabled(false);

        mFakeKeyboard.setId(3145730);
        mFakeKeyboard.setBackgroundColor(Color.WHITE);
        // 250dp high, the same keyboard height that onSoftKeyboardOpen subtracts from the screen
        // height.
        mFakeKeyboard.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(250)));

        mWebLayout.addView(mTitleBar);
        mWebLayout.addView(appView);

        mRootLayout.addView(mWebLayout);
        return mRootLayout;
    }

    // 在H5页面中有输入框弹出软键盘时，调用此方法
    protected void onSoftKeyboardOpen() {
        Point touchPoint = new Point((int) mRootLayout.touchPoint.x, (int) mRootLayout.touchPoint.y);
        // Acts only when the tap lies within 300dp of the screen bottom. Example at 3 px/dp on a
        // 1920 px screen with a tap at y=1500: 420 < 900, so needed = 1500 + 150 - (1920 - 750) =
        // 480. The WebView becomes the column's height minus 480, and the 750 px placeholder is
        // appended below it.
        if (ScreenUtils.getScreenHeight(this) - touchPoint.y < dp2Px(300)) {
            // webview 需要减少的高度。
            int newLineHeightNeeded = touchPoint.y + dp2Px(50) - (ScreenUtils.getScreenHeight(this) - dp2Px(250));
            // 缩小webview的高度，并在下方补上占位视图
            appView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    mWebLayout.getHeight() - newLineHeightNeeded));
            // Appended after the WebView, so it sits at the bottom of the column until
            // onSoftKeyboardClose removes it.
            mWebLayout.addView(mFakeKeyboard);
        }
    }

    protected void onSoftKeyboardClose() {
        // Restores full height; if the placeholder was never added, removeView leaves the column
        // unchanged.
        appView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mWebLayout.removeView(mFakeKeyboard);
    }

    /**
     * 调用H5的回调方法，传递数据
     *
     * @param msg
     */
    public void callMessage(AppMsg msg) {
        // A null message is dropped, while a message with no JSON body still gets an empty object
        // that carries the routing fields.
        if (msg == null) {
            return;
        }
        JSONObject message = msg.getMessage();
        if (message == null) {
            message = new JSONObject();
        }
        try {
            // The routing fields are written into the message object itself before it is
            // serialised.
            message.put("moduleName", msg.getModuleName());
            message.put("childModuleName", msg.getChildModuleName());
            message.put("funcNo", msg.getMsgId());
        } catch (JSONException e) {
            Logger.info(getClass(), "callMessage 消息转换异常，此消息将被抛弃");
            return;
        }
        Log.i("tk_web", "------------callMessage: " + message.toString());
        // Calls the page's global callMessage function with the JSON as a literal, e.g.
        // javascript:callMessage({"moduleName":"a",...}).
        appView.loadUrl("javascript:callMessage(" + message.toString() + ")");
    }

    /**
     * addJavascriptInterface
     *
     * @param jsInterface
     */
    protected void addJavascriptInterface(BasicJSInterface jsInterface) {
        // Ignored when the view is not built or the interface is null; otherwise the object is
        // exposed under JS_INTERFACE_NAME.
        if (appView != null && jsInterface != null) {
            appView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        }
    }

    /**
     * addJavascriptInterface
     *
     * @param jsInterface
     */
    protected void addJavascriptInterface(Object jsInterface, String interfaceName) {
        // Same null checks as the single-argument form, but the caller chooses the JavaScript
        // name.
        if (appView != null && jsInterface != null) {
            appView.addJavascriptInterface(jsInterface, interfaceName);
        }
    }

    /**
     * 加载H5文件。 注：当需要使用本地H5文件时，文件应该放在给定的目录位置： /data/data/package name/files/www/
     * 压缩包格式应该为zip.
     *
     * @param url
     */
    protected void loadUrl(String url) {

        if (!StringUtils.isBlank(url)) {

            if (mIsWebViewReady) {
                if (mIsUseLocalFiles && mIsH5FilesReady) { // 使用的是本地HTML文件
                    appView.loadUrl("file://" + getH5DirPath(this) + File.separator + url);
                } else if (!mIsUseLocalFiles) { // 使用的是外部URL
                    appView.loadUrl(url);
                } else {
                    mCacheUrl = url;
                }
            } else { // WebView还未准备好，缓存住这个URL
                mCacheUrl = url;
            }
        }
    }

    /**
     * 加载标题栏
     *
     * @param titleBar
     */
    protected void setTitleBar(View titleBar) {

        // Each non-null view is added to the FrameLayout, so repeated calls stack title views on
        // top of each other.
        if (titleBar != null) {
            this.mTitleBar.addView(titleBar);
        }
    }

    public FrameLayout getTitleBar() {
        return mTitleBar;
    }

    private static String getFileStoragePlace(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private void copyH5FromAssetToFiles() {
        // Example: stored version 3 copies asset m-3.zip to <files dir>/www/3.zip, the same path
        // that getH5ZipFilePath builds.
        int version = PreferencesUtils.getInt(this, KEY_H5_VERSION);

        StringBuffer filePath = new StringBuffer();
        filePath.append(getFileStoragePlace(this)).append(File.separator).append(DIR_H5_FILES).append(File.separator)
                .append(version).append(H5_UPDATE_FILE_EXTENSION);

        StringBuffer assetFileName = new StringBuffer();
        assetFileName.append("m-").append(version).append(H5_UPDATE_FILE_EXTENSION);
        try {
            FileUtils.copyAssetFile(this, assetFileName.toString(), filePath.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(getClass(), "H5文件包不存在：" + assetFileName.toString());
        }
    }

    /**
     * 解压压缩包文件
     *
     * @param context
     * @param version 版本号
     */
    public static void unzipFiles(Context context, int version) {
        String filePath = getH5ZipFilePath(context, version);
        File zipFile = new File(filePath);
        // With no zip there is nothing to unpack, and onCreate still marks the files ready.
        if (!zipFile.exists()) {
            return;
        }
        try {
            FileUtils.unzipFile(zipFile, getH5DirPath(context));
        } catch (IOException e) {
            // The IOException is rewrapped as an unchecked exception naming the version, which
            // onCreate's catch logs.
            throw new RuntimeException("解压" + version + "版本的压缩包文件失败");
        }
    }

    /**
     * 删除压缩包
     *
     * @param context
     * @param version
     */
    public static void deleteZipFiles(Context context, int version) {
        String filePath = getH5ZipFilePath(context, version);
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除解压后的H5文件
     *
     * @param context
     */
    public static void deleteUnzippedFiles(Context context) {
        // Removes only subdirectories of www; plain files at its top level, such as a zip, stay in
        // place.
        File dir = new File(getH5DirPath(context));
        String[] list = dir.list();
        if (list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                File child = new File(dir, list[i]);
                if (child.isDirectory())
                    FileUtils.deleteFile(child.getAbsolutePath());
            }
        }
    }

    /**
     * 压缩包文件的存放路径
     *
     * @param context
     * @param version
     * @return
     */
    public static String getH5ZipFilePath(Context context, int version) {
        StringBuffer filePath = new StringBuffer();
        // Example: version 3 gives <files dir>/www/3.zip.
        filePath.append(getFileStoragePlace(context)).append(File.separator).append(DIR_H5_FILES).append(File.separator)
                .append(version).append(H5_UPDATE_FILE_EXTENSION);
        return filePath.toString();
    }

    /**
     * H5文件解压后的存放路径
     *
     * @param context
     * @return
     */
    public static String getH5DirPath(Context context) {
        StringBuffer filePath = new StringBuffer();
        filePath.append(getFileStoragePlace(context)).append(File.separator).append(DIR_H5_FILES);
        return filePath.toString();
    }

    protected int dp2Px(int dp) {
        // The int cast truncates any fractional pixel value toward zero.
        return (int) ScreenUtils.dpToPx(this, dp);
    }

    /**
     * Sent from onCreate after unzipping; it replays the held URL through loadUrl, which now sees
     * mIsH5FilesReady as true.
     */
    class H5FilesReadyCallback implements CallBack.MessageCallBack {
        @Override
        public void handler(Context context, int resCode, Bundle bundle) {
            if (!StringUtils.isBlank(mCacheUrl) && mIsWebViewReady) {
                loadUrl(mCacheUrl);
            }
        }
    }

    /**
     * Must be called before onCreate, which decides whether to prepare the local files.
     */
    public void setUseLocalFiles(boolean isUseLocalFiles) {
        mIsUseLocalFiles = isUseLocalFiles;
    }
}
