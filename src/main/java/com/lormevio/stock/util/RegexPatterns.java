/*
 * Precompiled patterns for form input, each anchored with ^ and $ so the whole input must match,
 * not just a part of it.
 */
package com.lormevio.stock.util;

import java.util.regex.Pattern;

public class RegexPatterns {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The domain needs at least one dot-separated suffix, so an address with no dot after the @
     * fails.
     */
    public static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 6 to 16 letters or digits.
     */
    public static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z]{6,16}$");

    /**
     * Chinese characters, letters, digits and underscores.
     */
    public static final Pattern NICKNAME = Pattern.compile("^[\u4E00-\u9FA5A-Za-z0-9_]+$");
}
