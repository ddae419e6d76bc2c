/*
 * Blank check in which trim strips every character up to U+0020, not just spaces.
 */
package com.jalvirex.mobile.account.base.utils;

public class StringHelper {
    /** True for null and for text of blanks only. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
