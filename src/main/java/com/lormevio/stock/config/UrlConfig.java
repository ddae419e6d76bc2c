/*
 * Two mutable static start-page URLs for the H5 web flow, one over HTTP and one over HTTPS,
 * sharing the same path and query.
 */
package com.lormevio.stock.config;

public class UrlConfig {
    public static String h5IndexHttp = "http://203.0.113.10:8020/mobileH5Third/android/normal/www/kh/open/index.html#!/business/start.html?extend_source=133";
    public static String h5IndexHttps = "https://account.example:8888/mobileH5Third/android/normal/www/kh/open/index.html#!/business/start.html?extend_source=133";



}
