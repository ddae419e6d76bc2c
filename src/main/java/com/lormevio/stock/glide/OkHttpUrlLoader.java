package com.lormevio.stock.glide;

import com.bumptech.glide.load.b.g;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;

import java.io.InputStream;

import okhttp3.e;
import okhttp3.w;

public class OkHttpUrlLoader implements n<g, InputStream> {
    private final e.a callFactory;

    public OkHttpUrlLoader(e.a callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public a<InputStream> a(g model, int width, int height, com.bumptech.glide.load.e options) {
        return new a<>(model, new OkHttpStreamFetcher(callFactory, model));
    }

    /**
     * Every g model is accepted.
     */
    @Override
    public boolean a(g model) {
        return true;
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements o<g, InputStream> {
        /**
         * volatile makes the double-checked lock publish a fully built client to other threads.
         * One default is shared by all factories made with the no-argument constructor.
         */
        private static volatile e.a defaultCallFactory;

        private e.a callFactory;

        private static e.a getDefaultCallFactory() {
            if (defaultCallFactory == null) {
                synchronized (Factory.class) {
                    if (defaultCallFactory == null) {
                        defaultCallFactory = new w();
                    }
                }
            }
            return defaultCallFactory;
        }

        public Factory() {
            this(getDefaultCallFactory());
        }

        public Factory(e.a client) {
            this.callFactory = client;
        }

        /**
         * Each new loader shares this factory's call factory; no new client is built.
         */
        @Override
        public n<g, InputStream> a(r multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void a() {
        }
    }
}
