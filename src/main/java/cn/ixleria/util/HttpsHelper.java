/*
 * Wraps one HTTPS connection at a time for text requests, raw-body uploads with retry, and file
 * downloads, and reports transferred byte counts to a ProgressListener. prepareHttpsConnection
 * must run first: it installs process-wide TLS defaults that accept a server only when its first
 * certificate's public key matches one bundled as a resource, and it opens the connection that the
 * other methods share through the connection field. setCookies then adds the Cookie header and
 * remembers it, and one of the connect, upload or download methods consumes the connection.
 * Uploads and downloads disconnect it when done, so each new request needs another
 * prepareHttpsConnection call.
 */
package cn.ixleria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsHelper {
	/**
	 * Receives per-chunk byte counts from the upload and download methods, which call it without
	 * checking for null.
	 */
	private final ProgressListener listener;

	public HttpsHelper() {
		// Leaves listener null; the upload and download methods call listener.transferred for
		// every chunk, so this form fits connect, connectN, setCookies and storeCookie.
		listener = null;
	}

	public HttpsHelper(ProgressListener listener) {
		this.listener = listener;
	}

	private static final String BOUNDARY = "*****";
	private HttpsURLConnection connection = null;
	private StringBuilder response = null;

	/**
	 * requestUrl and cookie are kept so a failed upload can rebuild the connection and resend the
	 * same Cookie header before retrying.
	 */
	private String requestUrl = null;
	private String cookie = null;

	Context mContext = null;

	/**
	 * Bytes written in the current upload attempt; it is reset at each attempt so a failure can
	 * subtract exactly that amount from the listener's progress.
	 */
	private int totalLen = 0;

	public void prepareHttpsConnection(String urlString)
			throws KeyManagementException, NoSuchAlgorithmException, IOException {
		// Saved before anything can fail, so the upload retry path can reopen the same address.
		requestUrl = urlString;
		// 证书检验
		SSLContext sslContext = SSLContext.getInstance("TLS");

		sslContext.init(null, new TrustManager[] { new MyTrustManager() },
				new SecureRandom());

		// Both defaults are static on HttpsURLConnection and apply to every HTTPS connection
		// opened afterwards in the process, including the one opened just below, which is why they
		// are set first.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
				.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

		// 参数设置
		this.connection = (HttpsURLConnection) new URL(urlString)
				.openConnection();
		this.connection.setDoOutput(true);
		this.connection.setDoInput(true);
		this.connection.setConnectTimeout(60 * 1000);
		this.connection.setReadTimeout(60 * 1000);
	}

	/**
	 * Reads the whole response line by line and drops the line terminators, so a body "a\nb" comes
	 * back as "ab". Returns null only when there is no current connection, for example after an
	 * upload has cleared it; HTTP error statuses surface as IOException from getInputStream.
	 */
	public String connect() throws IOException {
		if (connection != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			response = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			return response.toString();
		} else {
			return null;
		}
	}

	/**
	 * Same as connect but copies every character, so "a\nb" stays "a\nb"; use it when line breaks
	 * in the body matter.
	 */
	public String connectN() throws IOException {
		if (connection != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			response = new StringBuilder();
			int c;
			while ((c = reader.read()) != -1) {
				response.append((char) c);
			}
			reader.close();
			return response.toString();
		} else {
			return null;
		}
	}

	/**
	 * Streams the file at path as the POST body and returns the HTTP status. It returns 0 for a
	 * 200 whose body is not exactly "upload success", and 0 when path is null. Any exception
	 * resets progress, reopens the connection with the saved URL and cookie, and calls itself with
	 * count + 1; starting from count 0 that allows six attempts before the call with count 6
	 * throws IOException("failed").
	 */
	public int uploadFile(final String path, int count) throws IOException {
		if (count > 5) {
			throw new IOException("failed");
		}
		totalLen = 0;
		int code = 0;
		if (path != null) {
			InputStream reader = null;
			BufferedOutputStream writer = null;
			try {
				// 参数设置
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Charset", "utf-8");
				connection.setRequestProperty("Connection", "keep-alive");
				connection.setRequestProperty("connection", "close");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + BOUNDARY);
				// Chunk length 0 selects the default chunk size, so the body is streamed without
				// needing the file length up front.
				connection.setChunkedStreamingMode(0);

				// 发送请求
				reader = new BufferedInputStream(new FileInputStream(new File(
						path)));
				writer = new BufferedOutputStream(connection.getOutputStream());
				int len;
				byte[] buf = new byte[1024];
				while ((len = reader.read(buf)) != -1) {
					writer.write(buf, 0, len);
					totalLen += len;
					// Reported for each chunk of at most 1024 bytes; if this attempt fails, the
					// catch block later subtracts totalLen.
					listener.transferred(len);
				}
				reader.close();
				writer.flush();
				writer.close();
				reader = null;
				writer = null;

				// 接收返回值
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					reader = connection.getInputStream();
					StringBuffer strBuff = new StringBuffer();
					while ((len = reader.read()) != -1) {
						strBuff.append((char) len);
					}
					// Exact match with no trimming: a body such as "upload success\n" yields 0.
					if (!strBuff.toString().equals("upload success")) {
						return 0;
					}
					Log.i("bbb", strBuff.toString());
					if (reader != null) {
						reader.close();
						reader = null;
					}
				}
				code = responseCode;
			} catch (Exception e) {
				if (reader != null) {
					reader.close();
					reader = null;
				}
				if (writer != null) {
					writer.close();
					writer = null;
				}
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}

				// Key and algorithm errors while rebuilding are only printed and the retry still
				// runs; an IOException here propagates out of uploadFile.
				try {
					prepareHttpsConnection(requestUrl);
					setCookies(cookie);
					// Rolls the listener back by this attempt's bytes: if 3072 bytes were written
					// before the failure, it receives -3072.
					listener.transferred(-totalLen);
				} catch (KeyManagementException e1) {
					e1.printStackTrace();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				code = uploadFile(path, count + 1);
			} finally {
				// Also runs after the nested retry returns, so whenever path is non-null the field
				// ends up null and the helper needs prepareHttpsConnection before another request.
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		}
		return code;
	}

	/**
	 * Same request, status handling and retry scheme as uploadFile, but sends sendBuffer in one
	 * write and reports its whole length at once. A null buffer returns 0 without touching the
	 * connection.
	 */
	public int uploadFileN(final byte[] sendBuffer, int count)
			throws IOException {
		if (count > 5) {
			throw new IOException("failed");
		}
		totalLen = 0;
		int code = 0;
		if (sendBuffer != null) {
			BufferedOutputStream writer = null;
			try {
				// 参数设置
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Charset", "utf-8");
				connection.setRequestProperty("connection", "close");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + BOUNDARY);
				connection.setChunkedStreamingMode(0);

				// 发送请求
				writer = new BufferedOutputStream(connection.getOutputStream());
				writer.write(sendBuffer);
				totalLen += sendBuffer.length;
				listener.transferred(sendBuffer.length);
				writer.flush();
				writer.close();
				writer = null;

				// 接收返回值
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream reader = connection.getInputStream();
					StringBuffer strBuff = new StringBuffer();
					int c;
					while ((c = reader.read()) != -1) {
						strBuff.append((char) c);
					}
					if (!strBuff.toString().equals("upload success")) {
						return 0;
					}
					Log.i("bbb", strBuff.toString());
				}
				code = responseCode;
			} catch (Exception e) {
				if (writer != null) {
					writer.close();
					writer = null;
				}
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}

				// Same recovery as uploadFile: rebuild the connection, resend the saved cookie,
				// subtract this attempt's bytes from progress, then retry with count + 1.
				try {
					prepareHttpsConnection(requestUrl);
					setCookies(cookie);
					listener.transferred(-totalLen);
				} catch (KeyManagementException e1) {
					e1.printStackTrace();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				code = uploadFileN(sendBuffer, count + 1);
			} finally {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		}
		return code;
	}

	/**
	 * Writes the response body to des_path, replacing any existing file, and reports each chunk to
	 * the listener. Exceptions are printed and rethrown; the connection is disconnected either
	 * way, but the field is not cleared.
	 */
	public void downloadFile(final String des_path) throws IOException {
		connection.connect();
		InputStream reader = new BufferedInputStream(
				connection.getInputStream());
		OutputStream writer = null;
		byte[] buffer = new byte[1024];
		try {
			File file = new File(des_path);
			writer = new BufferedOutputStream(new FileOutputStream(file));
			int len;
			while ((len = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, len);
				listener.transferred(len);
			}
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
			connection.disconnect();
		}
	}

	/**
	 * Writes the response body into the file named des_path + rangeValue, starting at byte offset
	 * startPos: with startPos 4096, the first chunk lands at offset 4096 and later chunks follow
	 * it.
	 */
	public void downloadFileN(final String des_path, final String rangeValue,
			final int startPos, final int endPos) throws IOException {
		connection.connect();
		InputStream inputStream = new BufferedInputStream(
				connection.getInputStream());
		// "rwd" creates the file if it is absent and makes each write reach storage synchronously
		// before returning.
		RandomAccessFile outputStream = new RandomAccessFile(des_path
				+ rangeValue, "rwd");
		outputStream.seek(startPos);

		byte[] buffer = new byte[1024];
		try {
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				listener.transferred(len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			inputStream.close();
			outputStream.close();
			connection.disconnect();
		}
	}

	/**
	 * Must follow prepareHttpsConnection and come before the request, since it sets a header on
	 * the current connection; the value is also kept so upload retries can reapply it.
	 */
	public void setCookies(String cookies) {
		connection.setRequestProperty("Cookie", cookies);
		cookie = cookies;
	}

	/**
	 * Saves each Set-Cookie header from the response into sp. It keeps only the part before the
	 * first ';' and splits that at the first '=', so "JSESSIONID=abc=1; Path=/" stores key
	 * JSESSIONID with value abc=1. Does nothing when there is no connection or no such header.
	 */
	public void storeCookie(SharedPreferences sp) {
		if (connection != null) {
			Map<String, List<String>> map = connection.getHeaderFields();
			if (map != null) {
				List<String> lst = map.get("Set-Cookie");
				if (lst != null) {
					for (String aLst : lst) {
						String prefix = aLst.split(";")[0];
						String ID = prefix.substring(0, prefix.indexOf("="));
						String value = prefix.substring(prefix.indexOf("=") + 1);
						SharedPreferences.Editor ed = sp.edit();
						ed.putString(ID, value);
						ed.commit();
					}
				}
			}
		}
	}

	private static class MyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(final String hostname, SSLSession session) {
			return true;
		}
	}

	/**
	 * Trusts a server only when the first certificate in its chain has the same public key,
	 * compared as strings, as the certificate loaded from the bundled resource.
	 */
	private static class MyTrustManager implements X509TrustManager {
		private static Certificate cert = null;
		private static String certPublicKey = null;
		// 读取内置的服务器证书
		static {
			BufferedInputStream inputStream = null;

			try {
				inputStream = new BufferedInputStream(
						MyTrustManager.class.getResourceAsStream("/assets/Cloud3"));
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// When the resource holds several certificates, each one overwrites cert, so the
				// last one in the stream is the one compared against.
				while (inputStream.available() > 0) {
					cert = cf.generateCertificate(inputStream);
				}
				// If loading fails with one of the caught exceptions before this line,
				// certPublicKey stays null and checkServerTrusted rejects every server.
				certPublicKey = cert.getPublicKey().toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {

		}

		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {
			// 服务器证书须与内置证书的公钥一致
			if (arg0 == null || arg0.length == 0 || certPublicKey == null
					|| !certPublicKey.equals(arg0[0].getPublicKey().toString())) {
				throw new CertificateException("untrusted server certificate");
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	/**
	 * Receives a positive byte count per transferred chunk, and a negative total when an upload
	 * attempt is rolled back before a retry.
	 */
	public interface ProgressListener {
		void transferred(double len);
	}
}
