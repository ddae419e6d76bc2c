/*
 * Digests the bytes with MessageDigest and hex-encodes the result, two digits per byte.
 */
package com.lormevio.stock.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the given bytes as 32 lower-case hex digits.
 */
public class HashUtils {

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a byte such as -1 into 255, which prints as "ff". %02x
                // pads 10 to "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown as an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
