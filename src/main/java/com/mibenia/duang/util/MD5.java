/*
 * Turns a string into its MD5 digest written as lowercase hex.
 */
package com.mibenia.duang.util;

import java.security.MessageDigest;

public class MD5 {
	// 16进制表
	static final String HEXES = "0123456789abcdef";

	// Helper : 把byte数组装换成16进制字符串
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		// Each byte gives two hex characters, high half first; masking keeps negative bytes in
		// range, so byte 0xAF gives "af".
		for (final byte b : raw) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
					HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	// 摘要算法有md5和sha
	public static String digest(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.update(data.getBytes());
			byte[] raw = md.digest();
			String hash = getHex(raw);
			return hash;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
