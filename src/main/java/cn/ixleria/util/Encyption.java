/*
 * Hashes a string to a lowercase hex SHA-1 digest and turns the checked exceptions into
 * RuntimeException.
 */
package cn.ixleria.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encyption {

	/**
	 * 字符串（UTF-8）的SHA-1，返回40位小写十六进制串
	 */
	public static String SHA1(String str) {
		try {
			return toHex(MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes unsigned: byte -1 becomes 255 and prints as
			// ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
