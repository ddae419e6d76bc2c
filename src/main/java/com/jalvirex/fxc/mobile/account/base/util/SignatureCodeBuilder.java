/*
 * Computes an HMAC-SHA256 of the random value, keyed by the UTF-8 bytes of key, and returns it as
 * 64 lower-case hex characters.
 */
package com.jalvirex.fxc.mobile.account.base.util;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The code that proves the page's random value was answered with the page's key: the hex
 * HMAC-SHA256 of rodam under key.
 */
public class SignatureCodeBuilder {
    public static String build(String rodam, String key) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(utf8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(rodam.getBytes(utf8))) {
                // Formatter adds 256 to a negative byte, so -1 prints as ff and every byte yields
                // exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
