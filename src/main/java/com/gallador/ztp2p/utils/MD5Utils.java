/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex.
 */
package com.gallador.ztp2p.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * 字符串的MD5摘要，32位小写十六进制。
	 */
	public static String encode(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff; %02x pads 10
				// to 0a, giving two characters per byte.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
