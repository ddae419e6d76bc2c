/*
 * Holds the hostname verifier for the API client, set to OkHttp's standard verifier.
 */
package com.lormevio.stock.util;

import javax.net.ssl.HostnameVerifier;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings of the API client: a server's certificate must name the host that was called.
 */
public class SecurityConfig {

    public static HostnameVerifier hostnameVerifier = OkHostnameVerifier.INSTANCE;
}
