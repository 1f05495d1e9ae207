/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two lowercase hex digits.
 */
package com.landario.ouba.tool;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位小写十六进制
 */
public class Md5Tool {

	public String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns each byte into 0 to 255, so the 16 digest bytes give 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so the checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
