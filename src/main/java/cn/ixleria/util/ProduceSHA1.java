/*
 * Computes a file's SHA-1 by reading it in 8 KiB chunks, so memory use does not grow with the
 * file's size, and hex-encodes the digest through Encyption.toHex.
 */
package cn.ixleria.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProduceSHA1 {

	/**
	 * 流式计算文件的SHA-1，返回40位小写十六进制串
	 */
	public static String getFileSha1(String path) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so callers handle only IOException.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return Encyption.toHex(md.digest());
	}
}
