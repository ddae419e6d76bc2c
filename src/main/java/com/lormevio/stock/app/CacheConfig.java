/*
 * Cache directory path and a 10 MiB (10,485,760-byte) limit; first use of the class needs
 * StockApplication's context already set.
 */
package com.lormevio.stock.app;

public class CacheConfig {
    public static final String okHttpCacheDir = StockApplication.getAppContext().getCacheDir() + "/okhttp";
    public static final Long maxCacheSize = 10 * 1024 * 1024L;
}
