// Stand-in for the Qiniu Android SDK's UploadManager: PUTs the bytes to the stand-in store
// (system property ixleria.store) with the server-issued upload token.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

public final class UploadManager {

	/**
	 * 上传在调用线程中完成：按已发送的比例调用progress(0..1)，最后调用一次complete。
	 * 存储桶取自token里的上传策略（base64url编码的"bucket:key:deadline"）。
	 */
	public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler,
			UploadOptions options) {
		ResponseInfo info;
		JSONObject response = null;
		try {
			String scope = new String(Base64.getUrlDecoder().decode(
					token.substring(token.lastIndexOf(':') + 1)), "UTF-8");
			String url = System.getProperty("ixleria.store", "http://127.0.0.1:8080/")
					+ scope.substring(0, scope.indexOf(':')) + "/"
					+ URLEncoder.encode(key, "UTF-8").replace("+", "%20");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Authorization", "UpToken " + token);
			OutputStream out = conn.getOutputStream();
			// An empty array is sent here as a zero-length PUT with no progress call, whereas the
			// Qiniu SDK refuses empty data with a zero-size error and uploads nothing.
			for (int sent = 0; sent < data.length;) {
				int n = Math.min(8192, data.length - sent);
				out.write(data, sent, n);
				sent += n;
				if (options != null && options.progressHandler != null) {
					options.progressHandler.progress(key, (double) sent / data.length);
				}
			}
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : new String(read(in), "UTF-8");
			conn.disconnect();
			if (code == 200) {
				response = new JSONObject(body);
			}
			info = new ResponseInfo(code, code == 200 ? null : body);
		} catch (Exception e) {
			info = new ResponseInfo(-1, e.toString());
		}
		// complete runs on the calling thread in this stub; the Qiniu SDK delivers it on the
		// Android main thread.
		completionHandler.complete(key, info, response);
	}

	public void put(File file, String key, String token, UpCompletionHandler completionHandler,
			UploadOptions options) {
		try {
			put(read(new FileInputStream(file)), key, token, completionHandler, options);
		} catch (IOException e) {
			completionHandler.complete(key, new ResponseInfo(-1, e.toString()), null);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}
}
