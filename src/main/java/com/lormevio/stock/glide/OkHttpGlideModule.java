package com.lormevio.stock.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.b.g;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.w;

/**
 * Registers OkHttpUrlLoader.Factory for g models to InputStream, using its own client configured
 * with two 20-second values. The first a method changes nothing.
 */
@Deprecated
public class OkHttpGlideModule implements com.bumptech.glide.c.c {
    @Override
    public void a(Context context, d_2 builder) {

    }

    /**
     * 用OkHttp替换默认的HttpUrlConnection实现
     */
    @Override
    public void a(Context context, c_2 glide, Registry registry) {
        w.a okHttpClientBuilder = new w.a();
        okHttpClientBuilder.a(20L, TimeUnit.SECONDS);
        okHttpClientBuilder.b(20L, TimeUnit.SECONDS);
        registry.b(g.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClientBuilder.a()));
    }
}
