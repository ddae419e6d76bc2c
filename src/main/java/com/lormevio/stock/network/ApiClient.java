/*
 * Holds one OkHttpClient for the app's API calls, built when getInstance is first called. The
 * client gets timeouts, a disk cache, HeaderInterceptor for common headers and form fields, a TLS
 * socket factory built from three raw resources and a custom hostname verifier. getCommonParams
 * stands apart and returns the same kind of common values as a map for callers that need them
 * directly.
 */
package com.lormevio.stock.network;

import com.lormevio.stock.R;
import com.lormevio.stock.app.CacheConfig;
import com.lormevio.stock.app.StockApplication;
import com.lormevio.stock.util.AppInfoUtil;
import com.lormevio.stock.util.AppUtils;
import com.lormevio.stock.util.FileUtil;
import com.lormevio.stock.util.PreferenceUtil;
import com.lormevio.stock.util.SecurityConfig;
import com.lormevio.stock.util.SslUtil;
import com.lormevio.stock.util.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class ApiClient {

    private OkHttpClient client;

    private ApiClient() {
        initClient();
    }

    /**
     * The holder class is initialized only on first access, and JVM class initialization runs the
     * constructor once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect timeout is 15 seconds; read and write timeouts are 20 seconds each.
        builder.connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .cache(new Cache(FileUtil.createDir(CacheConfig.okHttpCacheDir), CacheConfig.maxCacheSize));
        builder.addInterceptor(new HeaderInterceptor());
        // Streams from three raw resources feed createSslConfig, whose socket factory and trust
        // manager are passed to the builder below.
        SslUtil.SslConfig sslConfig = SslUtil.createSslConfig(new InputStream[]{
                StockApplication.getAppContext().getResources().openRawResource(R.raw.andjz),
                StockApplication.getAppContext().getResources().openRawResource(R.raw.youyuwo),
                StockApplication.getAppContext().getResources().openRawResource(R.raw.andgjj)}, null, null
        );
        builder
                .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                .hostnameVerifier(SecurityConfig.hostnameVerifier);
        client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Each call builds a new map from the current settings; the login keys are there only while
     * both values are set.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> commonParams = new HashMap<>(6);
        commonParams.put("releaseVersion", AppInfoUtil.getAppInfo().getVersionName());
        commonParams.put("source", AppUtils.getSourceOrDefault("10001"));
        // source and mobileType match the values HeaderInterceptor sends as headers and form
        // fields.
        commonParams.put("mobileType", "1");
        String appId = PreferenceUtil.get("appId");
        String accessToken = PreferenceUtil.get("accessToken");
        if (StringUtils.isNoneBlank(appId, accessToken)) {
            commonParams.put("appId", appId);
            commonParams.put("accessToken", accessToken);
        }
        return commonParams;
    }
}
