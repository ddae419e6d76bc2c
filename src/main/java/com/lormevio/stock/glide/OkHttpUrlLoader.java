/*
 * Glide model loader that fetches GlideUrl images through an OkHttp Call.Factory. Glide asks the
 * Factory for a loader, and the loader turns each URL into LoadData. The OkHttpStreamFetcher
 * inside that LoadData makes the call and hands back the response stream. Loaders built by one
 * Factory share its Call.Factory.
 */
package com.lormevio.stock.glide;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // The model itself serves as the cache key; width, height and options are not used.
        return new LoadData<>(model, new OkHttpStreamFetcher(callFactory, model));
    }

    /**
     * Every GlideUrl model is accepted.
     */
    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Lazily created client shared by factories made with the no-argument constructor;
         * volatile lets the double-checked locking below publish it fully.
         */
        private static volatile Call.Factory defaultCallFactory;

        private Call.Factory callFactory;

        private static Call.Factory getDefaultCallFactory() {
            if (defaultCallFactory == null) {
                synchronized (Factory.class) {
                    if (defaultCallFactory == null) {
                        defaultCallFactory = new OkHttpClient();
                    }
                }
            }
            return defaultCallFactory;
        }

        public Factory() {
            this(getDefaultCallFactory());
        }

        public Factory(Call.Factory client) {
            this.callFactory = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        /**
         * Nothing is released here, so the shared client stays alive.
         */
        @Override
        public void teardown() {
        }
    }
}
