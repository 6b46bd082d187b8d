/*
 * Fetches the user's storage and traffic quota over HTTPS on a background thread and stores the
 * remaining amounts as floats in default preferences under remainingSpace and remainingFlow. The
 * constructor captures the saved address once; getSpacePortionN then combines it with session
 * values from two preference stores into a Cookie header. The thread quits silently when the
 * session ID or username is missing, the request throws, or the reply is empty.
 */
package cn.ixleria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.ixleria.config.ServerURL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSpace {
	String location;
	Context mContext;

	public UserSpace(Context context) {
		mContext = context;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Read once here, so a later change to address is not seen by this instance.
		location = sp.getString("address", "");
	}

	public void getSpacePortionN() {
		new Thread() {
			@Override
			public void run() {
				// Sentinel that survives when any step of the request throws, which makes the
				// thread stop before parsing.
				String rvl = "QueryQuotaError";
				try {
					String url = ServerURL.URIOfQueryQuota;
					HttpsHelper httphelper = new HttpsHelper();
					httphelper.prepareHttpsConnection(url);

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					String tSessionID = sp.getString("SESSIONID", "");
					String tJsessionID = sp.getString("JSESSIONID", "");
					SharedPreferences use = mContext.getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
					String tUsername = use.getString("username", "");
					if (tSessionID.equals("") || tUsername.equals("")) {
						return;
					}
					// With location x, session s, user u and JSESSIONID j this yields
					// LOCATION=x;SESSIONID=s;USERNAME=u;JSESSIONID=j; an empty JSESSIONID is still
					// sent.
					String cookies = "LOCATION=" + location + ";";
					cookies += "SESSIONID=" + tSessionID + ";USERNAME=" + tUsername
							+ ";JSESSIONID=" + tJsessionID;
					httphelper.setCookies(cookies);
					rvl = httphelper.connect();
				} catch (Exception e) {
					// 查询失败时保留默认结果
				}
				if ("QueryQuotaError".equals(rvl) || "".equals(rvl))
					return;
				try {
					// 由json格式获取shengyu的空间 和 流量
					JSONObject jObject = new JSONObject(rvl);
					double tempSpaceLimit = jObject.getDouble("spaceLimit");
					double tempUsedSpace = jObject.getDouble("usedSpace");
					double tempUsedFlow = jObject.getDouble("usedFlow");
					double tempFlowLimit = jObject.getDouble("flowLimit");
					// Remaining = (limit - used) * 1048576, so spaceLimit 10 and usedSpace 2.5
					// give 7.5 * 1048576 = 7864320; usage above the limit stores a negative value.
					double shengyuspace = (tempSpaceLimit - tempUsedSpace) * 1024 * 1024;
					double shengyuflow = (tempFlowLimit - tempUsedFlow) * 1024 * 1024;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = sp.edit();
					editor.putFloat("remainingSpace", (float) shengyuspace);
					editor.putFloat("remainingFlow", (float) shengyuflow);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
