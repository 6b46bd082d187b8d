/*
 * Static helpers shared across the app: short toasts, dp-to-pixel conversion, the current date, a
 * plain GET stream, the current user's id from saved preferences, version info, and storage and
 * network checks. None of them keep state between calls.
 */
package cn.ixleria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	/**
	 * 弹出短时间的提示
	 */
	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前日期，格式 yyyy-MM-dd
	 */
	public static String getCurrentTime() {
		// Uses the device's default time zone and locale. Each call makes its own
		// SimpleDateFormat, so no formatter is shared across threads.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * GET请求，返回服务器响应的输入流
	 */
	public static InputStream getInputStreamFromServer(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		// Throws IOException for error status codes. The caller owns the returned stream and must
		// close it.
		return conn.getInputStream();
	}

	/**
	 * 当前用户的唯一标识（登录用户名），用作数据库名、历史记录文件名和备份文件名
	 */
	public static String getUserUniqueId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		// A missing or empty saved username yields the same fixed fallback id for every caller.
		if (username == null || username.equals("")) {
			return "privacycloud";
		}
		return username;
	}

	/**
	 * 获取版本号
	 */
	public static int getVerCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 获取版本名
	 */
	public static String getVerName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isExitsSdcard() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which gives false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
