/*
 * Glide module that sends Glide's network image loads through OkHttp instead of the default HTTP
 * stack, by swapping the GlideUrl loader when Glide registers its components.
 */
package com.lormevio.stock.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Registers OkHttpUrlLoader.Factory for GlideUrl models to InputStream, using its own client configured
 * with two 20-second values. applyOptions changes nothing.
 */
@Deprecated
public class OkHttpGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    /**
     * 用OkHttp替换默认的HttpUrlConnection实现
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        // replace removes the existing loaders for this model and data pair, so only this
        // OkHttp-backed factory serves URL loads.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClientBuilder.build()));
    }
}
