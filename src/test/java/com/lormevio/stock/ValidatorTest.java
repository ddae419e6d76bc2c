/*
 * Robolectric tests that pin the inputs ValidatorUtils accepts, by example. An 11-digit mobile
 * number starting 13 passes, while ten digits, a 12 prefix or an empty string fail. Passwords of 6
 * to 16 letters or digits pass, but 5 or 17 characters or a space fail. Nicknames of Chinese
 * characters, letters, digits and underscore pass, but punctuation or an empty string fail.
 */
package com.lormevio.stock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lormevio.stock.util.ValidatorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input rules of the login and profile screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void mobileNumbers() {
        assertTrue(ValidatorUtils.isValidMobile("13800000001"));
        assertFalse(ValidatorUtils.isValidMobile("1380000000"));
        assertFalse(ValidatorUtils.isValidMobile("12800000001"));
        assertFalse(ValidatorUtils.isValidMobile(""));
    }

    @Test
    public void passwordsAreSixToSixteenLettersOrDigits() {
        assertTrue(ValidatorUtils.isValidPassword("abc123"));
        assertTrue(ValidatorUtils.isValidPassword("abcdefgh12345678"));
        assertFalse(ValidatorUtils.isValidPassword("abc12"));
        assertFalse(ValidatorUtils.isValidPassword("abcdefgh123456789"));
        assertFalse(ValidatorUtils.isValidPassword("abc 123"));
    }

    @Test
    public void nicknamesTakeChineseLettersDigitsAndUnderscore() {
        assertTrue(ValidatorUtils.isValidNickname("股友_a1"));
        assertFalse(ValidatorUtils.isValidNickname("股友!"));
        assertFalse(ValidatorUtils.isValidNickname(""));
    }
}
