/*
 * Builds and caches one Retrofit instance per base URL and hands out service proxies from them.
 * The create methods pick a base URL: the stock API default, the one from getAndgjjBaseUrl, or one
 * the caller gives. getRetrofit returns the cached instance for that URL or builds a new one. Each
 * built instance shares the ApiClient client, decodes JSON with Gson and lets service methods
 * return RxJava 2 types.
 */
package com.lormevio.stock.net;

import com.lormevio.stock.network.ApiClient;
import com.lormevio.stock.util.ApiUrls;
import com.lormevio.stock.util.StringUtils;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p/>
 * Description: Retrofit统一管理类
 */
public class RetrofitManager {

    /**
     * Keyed by the exact base URL string, so URLs that differ only by a trailing slash get
     * separate instances; entries are never removed.
     */
    private final HashMap<String, Retrofit> retrofitCache = new HashMap<>();

    /**
     * 通过内部类实现单例模式
     */
    private static class SingletonHolder {
        private static final RetrofitManager instance = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return RetrofitManager.SingletonHolder.instance;
    }

    /**
     * 获取Retrofit服务
     *
     * @param service 服务类
     * @return 服务class对象
     */
    public <S> S createService(Class<S> service) {
        return getDefaultRetrofit().create(service);
    }

    public <S> S createBackupService(Class<S> service) {
        return getBackupRetrofit().create(service);
    }

    public <S> S createServiceForUrl(String url, Class<S> service) {
        return getRetrofit(url).create(service);
    }

    /**
     * 对于基础URL无需切换的用此获取Retrofit实例
     * @return Retrofit实例
     */
    public Retrofit getDefaultRetrofit() {
        return getRetrofit(ApiUrls.getStockApiBaseUrl());
    }

    public Retrofit getBackupRetrofit() {
        return getRetrofit(ApiUrls.getAndgjjBaseUrl());
    }

    /**
     * 在baseUrl中有域名变动需要的，用此方法获取
     * @param baseUrl 基本Url
     * @return Retrofit实例
     */
    public Retrofit getRetrofit(String baseUrl) {
        // Rejects blank URLs with a RuntimeException before any cache lookup, so no blank key is
        // ever stored.
        if(StringUtils.isBlank(baseUrl)) {
            throw new RuntimeException("Base URL required.");
        }
        if(retrofitCache.containsKey(baseUrl)) {
            return retrofitCache.get(baseUrl);
        }
        // The first request for a URL builds and stores an instance; later calls with the same
        // string return that stored instance instead of building another.
        Retrofit retrofit = buildRetrofit(baseUrl);
        retrofitCache.put(baseUrl, retrofit);
        return retrofit;
    }

    private Retrofit buildRetrofit(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .client(ApiClient.getInstance().getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

}
