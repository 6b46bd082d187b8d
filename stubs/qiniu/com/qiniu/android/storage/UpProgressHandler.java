// Stand-in for the Qiniu Android SDK's UpProgressHandler.
package com.qiniu.android.storage;

public interface UpProgressHandler {
	/** percent为已发送的比例，0..1 */
	void progress(String key, double percent);
}
