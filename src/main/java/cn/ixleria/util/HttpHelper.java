/*
 * Downloads over HTTP into files at given byte offsets, and copies local block files into a target
 * file. Each chunk of bytes is reported to an optional ProgressListener. The ranged download makes
 * up to three attempts. Before each retry it reports a negative count to undo the progress of the
 * failed attempt. The single-file download wraps it at offset 0 into the metadata directory.
 */
package cn.ixleria.util;

import cn.ixleria.config.AppConfigAddress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
	/**
	 * Null when built with the no-argument constructor; every report is guarded by a null check.
	 */
	private final ProgressListener listener;

	public HttpHelper() {
		listener = null;
	}

	public HttpHelper(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * 下载文件到元数据目录，失败返回null
	 */
	public File downloadFileFromHttp(String url, String fileName) {
		File dir = new File(AppConfigAddress.metadataLocalAddress);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		// Deleting first matters because writes at offset 0 do not truncate, so a shorter download
		// would leave the old file's tail.
		file.delete();
		try {
			downloadFileFromHttp(url, AppConfigAddress.metadataLocalAddress, fileName, 0, 0);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载分块，从startPos处写入destDir+fileName；endPos为0表示读到响应结束。失败重试，重试前回退已报告的字节数
	 */
	public void downloadFileFromHttp(String url, String destDir, String fileName, long startPos, long endPos)
			throws IOException {
		// Attempts are counted 1, 2, 3. The third IOException is rethrown; earlier ones loop again
		// with no delay.
		for (int count = 1;; count++) {
			long totalLen = 0;
			HttpURLConnection connection = null;
			RandomAccessFile outputStream = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(60 * 1000);
				connection.setReadTimeout(60 * 1000);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				InputStream inputStream = new BufferedInputStream(connection.getInputStream());
				outputStream = new RandomAccessFile(destDir + fileName, "rwd");
				// Each attempt seeks back to startPos, so a retry overwrites the same range rather
				// than appending.
				outputStream.seek(startPos);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
					totalLen += len;
					if (listener != null) {
						listener.transferred(len);
					}
				}
				inputStream.close();
				return;
			} catch (IOException e) {
				if (totalLen > 0 && listener != null) {
					// If 5,000 bytes were reported before the failure, -5,000 is reported so the
					// running total stays accurate.
					listener.transferred(-totalLen);
				}
				if (count >= 3) {
					throw e;
				}
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * 将下载好的分块文件写入原文件的startPos处
	 */
	public void writeIntoOriginalFileFromSplitFile(File split, String destDir, String fileName, long startPos,
			long endPos) throws IOException {
		InputStream inputStream = new BufferedInputStream(new FileInputStream(split));
		RandomAccessFile outputStream = new RandomAccessFile(destDir + fileName, "rwd");
		try {
			outputStream.seek(startPos);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				if (listener != null) {
					listener.transferred(len);
				}
			}
		} finally {
			inputStream.close();
			outputStream.close();
		}
	}

	public interface ProgressListener {
		void transferred(double num);
	}
}
