/*
 * Stand-in for the web-container framework's network.NetWorkService (not served): the cookies
 * that HttpService sends, per host.
 */
package com.android.thinkive.framework.network;

import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

public class NetWorkService {
    private static final NetWorkService INSTANCE = new NetWorkService();

    private final ConcurrentHashMap<String, String> cookies = new ConcurrentHashMap<>();

    public static NetWorkService getInstance() {
        return INSTANCE;
    }

    public void setCookie(String url, String cookie) {
        cookies.put(String.valueOf(Uri.parse(url).getHost()), cookie);
    }

    /** The cookie set for the url's host, or null. */
    public String getCookie(String url) {
        return cookies.get(String.valueOf(Uri.parse(url).getHost()));
    }
}
