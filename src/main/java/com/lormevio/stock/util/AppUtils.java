/*
 * Static helpers with no state of their own: list checks, WebView teardown, intents for links,
 * dialling and in-app jumps, size conversions, and the install source kept in preferences under
 * "SOURCE". getSource and getUmengSourceMsg work together. The stored value wins unless it is
 * missing or "1000"; in that case the packaged source config is parsed and its value is stored.
 * Helpers that need resources read them through StockApplication's app context rather than a
 * context passed in.
 */
package com.lormevio.stock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.AnyRes;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Toast;

import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.component.activity.WebActivity;
import com.lormevio.stock.log.Logger;
import com.lormevio.stock.model.SourceMsg;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class AppUtils {

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List list) {
        return !isListEmpty(list);
    }

    public static void destroyWebView(WebView webView) {
        destroyWebView(webView, false);
    }

    public static void destroyWebView(WebView webView, boolean clearCacheToDisk) {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // The WebView is removed from its parent before destroy(), because it has to leave the
            // view tree before it is destroyed.
            if (parent != null) ((ViewGroup) parent).removeView(webView);

            webView.clearHistory();
            // The flag decides whether cache files on disk are cleared along with the in-memory
            // cache.
            webView.clearCache(clearCacheToDisk);
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        }
    }

    //打开某个URI或者某个应用
    public static boolean openUri(Activity context, String uri) {
        if (StringUtils.isBlank(uri)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Returns false for a blank uri or when no installed app handles it, and true once
        // startActivity has been called.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //简单的dp到px转换
    public static int dpToPx(float dp) {
        final float scale = StockApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is
        // 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns the stored source, or the given default when it is blank.
     */
    public static String getSourceOrDefault(String deafult) {
        String sourceId = getSource();
        if (StringUtils.isBlank(sourceId)) return deafult;
        return sourceId;
    }

    public static String getSource() {
        String source = PreferenceUtil.getString("SOURCE");
        // A missing value or "1000" triggers a fresh read of the source config, and the result is
        // written back. A config that yields "1000" is therefore read again on every call.
        if (TextUtils.isEmpty(source) || "1000".equals(source)) {
            SourceMsg msg = getUmengSourceMsg();
            source = String.valueOf(msg.source);
            PreferenceUtil.putString("SOURCE", source);
        }


        return source;
    }

    public static SourceMsg getUmengSourceMsg() {
        SourceMsg sourceMsg = null;
        try {
            String source = SourceConfigReader.readSourceConfig(StockApplication.getAppContext());
            sourceMsg = JsonUtils.fromJson(source, SourceMsg.class);
            String curSource = PreferenceUtil.getString("SOURCE");
            if (!TextUtils.isEmpty(curSource)) {
                if (!"1000".equals(curSource)) {
                    // A stored value other than "1000" overrides the config's source. A stored
                    // value that is not a number throws here and falls through to the default
                    // below.
                    sourceMsg.source = Integer.valueOf(curSource);
                }
            }

        } catch (Exception e) {
            Logger.log("getUmengSourceMsg failed!" + e.toString());
            // Any failure while reading or parsing the config, or while converting the stored
            // value, gives this fixed default instead.
            sourceMsg = new SourceMsg(10001, "官网", null);
        }
        return sourceMsg;
    }

    public static String hashString(String data, boolean isUpperCase) {
        if (isUpperCase) {
            // Hashes the string's bytes in the platform default charset. Upper case only changes
            // the hex letters, for example "ab" becomes "AB".
            return HashUtils.hash(data.getBytes()).toUpperCase();
        } else {
            return HashUtils.hash(data.getBytes());
        }
    }

    public static boolean isTelUri(String uri) {
        // The check ignores case, so "TEL:123" counts as a phone uri.
        return !StringUtils.isBlank(uri) && uri.toLowerCase().startsWith("tel:");
    }

    //拨打电话
    public static void dialPhone(Context context, String phoneUri) {
        if (context == null || StringUtils.isBlank(phoneUri)) {
            return;
        }
        if (!phoneUri.toLowerCase().startsWith("tel:")) {
            // "123456" becomes "tel:123456", while "Tel:123456" is kept as it is.
            phoneUri = "tel:" + phoneUri;
        }

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call. A
        // toast appears when no app can dial.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "抱歉，未找到打电话的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getResourceEntryName(@AnyRes int resId) {
        return StockApplication.getAppContext().getResources().getResourceEntryName(resId);
    }

    //计算字符串所占宽度，汉字:2英文：1
    public static int getDisplayWidth(String msg) {
        int valueLength = 0;

        // msg must not be null. Each char in U+4E00..U+9FA5 counts 2 and anything else counts 1,
        // so "A股" measures 3.
        for (int i = 0; i < msg.length(); i++) {
            final String temp = msg.substring(i, i + 1);
            if (temp.matches("[\u4E00-\u9FA5]")) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    public static String getNewsUrl(long newsId) {
        return "http://api.stocknews.example/static/h5/zixun/?id=" + newsId;
    }

    public static String toAbsoluteUrl(String url) {
        if (url == null) {
            return "";
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return ApiUrls.getAndgjjBaseUrl() + url;
        }

        return url;
    }

    /**
     * 解析跳转uri(http/https、stock协议或其他协议)为对应的Intent
     */
    public static Intent parseJumpIntent(Context context, Uri uri){
        return parseJumpIntent(context,uri,"");
    }

    public static Intent parseJumpIntent(Context context, Uri uri,String title) {
        // Returns null when the uri or its scheme is missing.
        if(uri == null || uri.getScheme() == null){
            return null;
        }
        Intent intent = null;
        // Any scheme starting with "http", https included, opens in WebActivity with the url and
        // title as extras.
        if (uri.getScheme().startsWith("http")) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("WEBPAGE_URL", uri.toString());
            intent.putExtra("WEBPAGE_TITLE",title);
        } else if(!"stock".equals(uri.getScheme())){ //非stock协议
            //打开系统应用
            intent = new Intent(Intent.ACTION_VIEW,uri);
            // Other non-stock schemes go to whichever app handles ACTION_VIEW. NEW_TASK lets the
            // intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // stock links must use the host com.lormevio.stock; any other host gives null.
            if (!"com.lormevio.stock".equals(uri.getHost())) {
                Logger.logError("parseJumpActivityUri invalidate host!!!->%s", uri);
                return null;
            }
            try {
                if(uri.getQueryParameterNames().isEmpty()){
                    // With no query, the path minus its leading slash is loaded as a class name,
                    // so "/a.b.Foo" loads "a.b.Foo". An unknown class is caught below and gives
                    // null.
                    intent = new Intent(context,Class.forName(uri.getPath().substring(1)));
                } else { //组装intent
                    String classPath = uri.getPath().substring(1);
                    // Worked example: path "/a.b.Foo" with query "pkg=x&id=5" gives prefix "a.b."
                    // and suffix "Foo". The pkg value is inserted between them, giving the class
                    // "a.b.x.Foo", and id is added as the string extra "5".
                    int index = classPath.lastIndexOf(".")+1;
                    String prefixString = classPath.substring(0,index);
                    String suffixString = classPath.substring(index);
                    StringBuilder builder = new StringBuilder();
                    builder.append(prefixString);
                    intent = new Intent();
                    for(String key : uri.getQueryParameterNames()){
                        if(key.equals("pkg")){
                            builder.append(uri.getQueryParameter(key)).append(".");
                        }else {
                            intent.putExtra(key, uri.getQueryParameter(key));
                        }
                    }
                    builder.append(suffixString);
                    // Here the class name is set without loading the class, so an unknown class
                    // only shows up when the intent is started.
                    intent.setClassName(context,builder.toString());
                }
            } catch (Exception e){
                Logger.logError("parseJumpActivityUri failed!", e);
                return null;
            }
        }
        return intent;
    }

    /**
     * A null argument is ignored, and an IOException thrown by close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            //ignore
        }
    }

    public static String getScreenSizeName() {
        final int screenHeight = getScreenHeight();
        int height = 1280;
        int width = 720;
        // Picks the nearest of three heights, and a tie goes to the larger one. 1600 is 320 from
        // both 1280 and 1920 and maps to "1080*1920". 2040 is 120 from both 1920 and 2160 and maps
        // to "1080*2160".
        if (Math.abs(screenHeight - 1280) < Math.abs(screenHeight - 1920)) {
            // 1280 * 720
        } else {//1920 * 1080
            height = 1920;
            width = 1080;
            if (Math.abs(screenHeight - 1920) < Math.abs(screenHeight - 2160)) {

            } else { // 2160 * 1080
                height = 2160;
                width = 1080;
            }
        }
        return width + "*" + height;
    }

    public static int getScreenHeight() {
        return StockApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

}
