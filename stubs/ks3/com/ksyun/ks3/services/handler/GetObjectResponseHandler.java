// Stand-in for the KS3 Android SDK's GetObjectResponseHandler: the object is written to its file.
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.result.GetObjectResult;

import org.apache.http.Header;

import java.io.File;

public abstract class GetObjectResponseHandler {
	private final File file;

	public GetObjectResponseHandler(File file, String bucket, String key) {
		this.file = file;
	}

	/** 下载写入的目标文件 */
	public File getFile() {
		return file;
	}

	public abstract void onTaskStart();

	/** percent为0..100 */
	public abstract void onTaskProgress(double percent);

	public abstract void onTaskSuccess(int statusCode, Header[] responseHeaders,
			GetObjectResult result);

	public abstract void onTaskFailure(int statusCode, Ks3Error error, Header[] responseHeaders,
			Throwable throwable, File file);

	public abstract void onTaskFinish();

	public abstract void onTaskCancel();
}
