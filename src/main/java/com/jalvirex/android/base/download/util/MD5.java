/*
 * Hashes a string with MessageDigest MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters.
 */
package com.jalvirex.android.base.download.util;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * MD5摘要算法
 */
public class MD5 {

	/**
	 * 构造方法
	 */
	public MD5() {
		
	}

	/**
	 * @param input
	 * @return 返回大写的MD5
	 */
	public static String getMD5(String input) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest md;
		String strDes = null;
		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input may hash differently
			// across devices.
			md.update(input.getBytes());
			byte[] bt = md.digest();
			int j = bt.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) { 
				byte byte0 = bt[i];
				// Each byte becomes two hex characters, high nibble first; the mask removes
				// sign-extension bits of negative bytes.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			strDes = new String(str);
			strDes = strDes.toUpperCase(Locale.ENGLISH);
			
			return strDes;

		} catch (Exception e) {
		}
		// Reached only when an exception occurred, returning null.
		return strDes;
	}
}
