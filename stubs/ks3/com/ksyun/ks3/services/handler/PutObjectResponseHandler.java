// Stand-in for the KS3 Android SDK's PutObjectResponseHandler.
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;

import org.apache.http.Header;

public abstract class PutObjectResponseHandler {
	public abstract void onTaskStart();

	/** percent为0..100 */
	public abstract void onTaskProgress(double percent);

	public abstract void onTaskSuccess(int statusCode, Header[] responseHeaders);

	public abstract void onTaskFailure(int statusCode, Ks3Error error, Header[] responseHeaders,
			String response, Throwable throwable);

	public abstract void onTaskFinish();

	public abstract void onTaskCancel();
}
