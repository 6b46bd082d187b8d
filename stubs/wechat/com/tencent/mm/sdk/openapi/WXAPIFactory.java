// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app's sign-in: the signed-in WeChat user
// comes from system property ixleria.wechat.user; its code is base64url(user) + "." + a random nonce.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.nio.charset.Charset;
import java.security.SecureRandom;

public final class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Ignores appId and reports success, whereas the SDK registers the app with
				// WeChat.
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			/** 如微信客户端一样应答：以授权结果启动<包名>.wxapi.WXEntryActivity */
			@Override
			public boolean sendReq(BaseReq req) {
				// Unlike the SDK, which passes requests to WeChat, this refuses non-sign-in
				// requests and answers sign-in itself by opening the app's WXEntryActivity with an
				// OK result.
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				byte[] nonce = new byte[8];
				new SecureRandom().nextBytes(nonce);
				String user = System.getProperty("ixleria.wechat.user", "wxuser");
				String code = Base64.encodeToString(user.getBytes(Charset.forName("UTF-8")),
						Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + "." + hex(nonce);
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
				intent.putExtra("wx_state", ((SendAuth.Req) req).state);
				intent.putExtra("wx_code", code);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_errcode")) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("wx_errcode", 0);
				resp.state = intent.getStringExtra("wx_state");
				resp.code = intent.getStringExtra("wx_code");
				handler.onResp(resp);
				return true;
			}
		};
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
