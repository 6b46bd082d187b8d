// Stand-in for the KS3 Android SDK's Ks3Client: moves objects to and from the stand-in store
// (system property ixleria.store), signing each request through the AuthListener.
package com.ksyun.ks3.services;

import android.content.Context;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;
import com.ksyun.ks3.services.handler.GetObjectResponseHandler;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.ksyun.ks3.services.request.GetObjectRequest;
import com.ksyun.ks3.services.request.PutObjectRequest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Ks3Client {
	private final AuthListener authListener;

	public Ks3Client(AuthListener authListener, Context context) {
		this.authListener = authListener;
	}

	/** 在调用线程中上传：onTaskStart、onTaskProgress(0..100)、onTaskSuccess或onTaskFailure、onTaskFinish */
	public void syncPutObject(PutObjectRequest request, PutObjectResponseHandler handler) {
		handler.onTaskStart();
		try {
			HttpURLConnection conn = open("PUT", request.bucket, request.key, request.date);
			if (request.callBackUrl != null && request.callBackUrl.length() > 0) {
				conn.setRequestProperty("x-kss-callbackurl", request.callBackUrl);
				conn.setRequestProperty("x-kss-callbackbody", request.callBackBody);
			}
			long len = request.file.length();
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(len);
			InputStream in = new FileInputStream(request.file);
			OutputStream out = conn.getOutputStream();
			byte[] b = new byte[8192];
			long sent = 0;
			for (int n; (n = in.read(b)) != -1;) {
				out.write(b, 0, n);
				sent += n;
				handler.onTaskProgress(100.0 * sent / len);
			}
			in.close();
			out.close();
			int code = conn.getResponseCode();
			if (code == 200) {
				handler.onTaskSuccess(code, headers(conn));
			} else {
				String body = error(conn);
				handler.onTaskFailure(code, new Ks3Error(code, body), headers(conn), body, null);
			}
			conn.disconnect();
		} catch (IOException e) {
			handler.onTaskFailure(0, new Ks3Error(0, e.toString()), null, null, e);
		}
		handler.onTaskFinish();
	}

	/** 在调用线程中下载到handler的文件：onTaskStart、onTaskProgress(0..100)、onTaskSuccess或onTaskFailure、onTaskFinish */
	public void syncGetObject(GetObjectRequest request, GetObjectResponseHandler handler) {
		handler.onTaskStart();
		File file = handler.getFile();
		try {
			HttpURLConnection conn = open("GET", request.bucket, request.key, request.date);
			int code = conn.getResponseCode();
			if (code == 200) {
				long len = conn.getContentLengthLong();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] b = new byte[8192];
				long got = 0;
				for (int n; (n = in.read(b)) != -1;) {
					out.write(b, 0, n);
					got += n;
					handler.onTaskProgress(100.0 * got / len);
				}
				in.close();
				out.close();
				handler.onTaskSuccess(code, headers(conn), new GetObjectResult(file));
			} else {
				handler.onTaskFailure(code, new Ks3Error(code, error(conn)), headers(conn), null, file);
			}
			conn.disconnect();
		} catch (IOException e) {
			handler.onTaskFailure(0, new Ks3Error(0, e.toString()), null, e, file);
		}
		handler.onTaskFinish();
	}

	private HttpURLConnection open(String method, String bucket, String key, String date)
			throws IOException {
		String url = System.getProperty("ixleria.store", "http://127.0.0.1:8080/") + bucket + "/"
				+ URLEncoder.encode(key, "UTF-8").replace("+", "%20");
		String contentType = "application/octet-stream";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("Content-Type", contentType);
		conn.setRequestProperty("Date", date);
		// In this stub the signature always gets an empty Content-MD5 and empty canonicalized KS3
		// headers, even when the x-kss-callbackurl and x-kss-callbackbody headers are set. KS3,
		// like S3, signs any x-kss- headers through that argument.
		conn.setRequestProperty("Authorization", authListener.onCalculateAuth(method, "",
				contentType, date, "", "/" + bucket + "/" + key));
		return conn;
	}

	private static Header[] headers(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() != null) {
				for (String v : e.getValue()) {
					list.add(new BasicHeader(e.getKey(), v));
				}
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static String error(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getErrorStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
