/*
 * Converts bytes to Base64 text and back using Bouncy Castle's encoder, going through the platform
 * default charset both ways.
 */
package com.jalvirex.fxc.mobile.account.certificate.util;

import org.bouncycastle.util.encoders.Base64;

/**
 * 证书base64转化工具类(bouncy-castle)
 */
public class CertificateBase64Util {
	/**
	 * BASE64编码
	 */
	public static String encodeBase64(byte[] data) {

		byte[] code = Base64.encode(data);

		return new String(code);
	}

	/**
	 * BASE64解码
	 */
	public static byte[] decodeBase64(String code) {

		return Base64.decode(code.getBytes());
	}
}
