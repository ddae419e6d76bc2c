/*
 * Static checks for user input: each validator rejects null or empty text, then requires the whole
 * string to match a pattern from RegexPatterns. getLocalUserPhone reads a stored phone number
 * through PreferenceUtil.
 */
package com.lormevio.stock.util;

import android.text.TextUtils;

public class ValidatorUtils
{
	
	private static final int[] ID_WEIGHTS =
	{ 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
	
	private static final int[] ID_CHECK_CODES =
	{ 1, 0, 'X', 9, 8, 7, 6, 5, 4, 3, 2 };
	
	public static boolean isValidMobile(String mobile)
	{
		
		// matches() requires the entire string to fit the pattern, not just a part of it.
		return !TextUtils.isEmpty(mobile) && RegexPatterns.MOBILE.matcher(mobile).matches();
	}
	
	public static boolean isValidEmail(String email)
	{
		
		return !TextUtils.isEmpty(email) && RegexPatterns.EMAIL.matcher(email).matches();
	}
	
	public static boolean isValidPassword(String pwd)
	{
		return !TextUtils.isEmpty(pwd) && RegexPatterns.PASSWORD.matcher(pwd).matches();
	}
	
	public static boolean isValidNickname(String nickname)
	{
		return !TextUtils.isEmpty(nickname) && RegexPatterns.NICKNAME.matcher(nickname).matches();
	}
	
	public static String getLocalUserPhone()
	{
		
		return PreferenceUtil.getString("LOCAL_USER_PHONE_KEY");
	}
}
