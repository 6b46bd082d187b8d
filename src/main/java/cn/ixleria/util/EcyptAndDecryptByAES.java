/*
 * Encrypts and decrypts whole files with AES, using a key derived from a password. An encrypted
 * file is a 16-byte random IV followed by the ciphertext, and decryption reads that IV back.
 * Decryption writes through a temporary file and renames it onto the target only after the whole
 * stream has decrypted. Both methods return null on failure.
 */
package cn.ixleria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EcyptAndDecryptByAES {

	/**
	 * 加密文件，写入destDir+原文件名
	 */
	public static File encryptFile(File src, String destDir, String password) {
		try {
			byte[] iv = new byte[16];
			// A fresh IV for each file, so the same file and password give different output each
			// time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, password, iv);
			new File(destDir).mkdirs();
			// destDir is joined by plain concatenation, so it must end with a separator.
			File dest = new File(destDir + src.getName());
			OutputStream out = new FileOutputStream(dest);
			out.write(iv);
			copy(new FileInputStream(src), out, cipher);
			return dest;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密文件，写入destDir+destName（覆盖），失败返回null
	 */
	public static File decryptionFile(File src, String destDir, String destName, String password) {
		new File(destDir).mkdirs();
		File tmp = new File(destDir + destName + ".tmp");
		try {
			InputStream in = new FileInputStream(src);
			byte[] iv = new byte[16];
			// A first read of fewer than 16 bytes yields null.
			if (in.read(iv) != 16) {
				in.close();
				return null;
			}
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, password, iv);
			copy(in, new FileOutputStream(tmp), cipher);
			// 解密成功后才覆盖目标文件
			File dest = new File(destDir + destName);
			return tmp.renameTo(dest) ? dest : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// After a successful rename the temp file no longer exists; on failure this removes
			// the partial output.
			tmp.delete();
		}
	}

	// 由密码得到固定的128位密钥（SHA-256取前16字节），AES/CBC/PKCS5Padding
	private static Cipher getCipher(int mode, String password, byte[] iv) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static void copy(InputStream in, OutputStream out, Cipher cipher) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				byte[] b = cipher.update(buffer, 0, len);
				if (b != null) {
					out.write(b);
				}
			}
			out.write(cipher.doFinal());
		} finally {
			// Both streams are closed here, so callers hand them over.
			in.close();
			out.close();
		}
	}
}
