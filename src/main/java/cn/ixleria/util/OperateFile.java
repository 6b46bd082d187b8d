/*
 * File helpers: create a directory path, and copy one file to another through FileChannel, logging
 * failures instead of throwing.
 */
package cn.ixleria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import android.util.Log;

public class OperateFile {

	/**
	 * 创建文件夹
	 */
	public static void createDirFile(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * 用FileChannel复制文件
	 */
	public static void copyFileByFileChannel(String src, String dest) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			// An existing dest is truncated on open.
			out = new FileOutputStream(dest);
			FileChannel inChannel = in.getChannel();
			long size = inChannel.size();
			long pos = 0;
			while (pos < size) {
				// transferTo may move fewer bytes than asked, so the loop runs until the whole
				// size is copied. A zero result stops it.
				long n = inChannel.transferTo(pos, size - pos, out.getChannel());
				if (n <= 0) {
					break;
				}
				pos += n;
			}
		} catch (IOException e) {
			Log.e("OperateFile", "copy failed: " + src, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
