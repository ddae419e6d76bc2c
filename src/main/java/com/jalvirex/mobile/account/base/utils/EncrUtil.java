/*
 * Hashes the plain concatenation of random and key with MD5 and hex-encodes the 16-byte digest to
 * 32 characters.
 */
package com.jalvirex.mobile.account.base.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signature the account-opening server checks: the lower-case hex MD5 of the page's random
 * value followed by its key (sent as "code" and, through the capture screens, as "signMsg").
 */
public class EncrUtil {
    public static String encode(String random, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((random + key).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
