// Stand-in for the Qiniu Android SDK's UpCompletionHandler.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	/** 每次put结束时调用一次；response为存储端的JSON应答，失败时为null */
	void complete(String key, ResponseInfo info, JSONObject response);
}
