// Stand-in for the KS3 Android SDK's PutObjectRequest.
package com.ksyun.ks3.services.request;

import java.io.File;

public class PutObjectRequest {
	public final String bucket;
	public final String key;
	public final File file;
	public final String date;
	public String callBackUrl;
	public String callBackBody;

	public PutObjectRequest(String bucket, String key, File file, String date) {
		this.bucket = bucket;
		this.key = key;
		this.file = file;
		this.date = date;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	public void setCallBackBody(String callBackBody) {
		this.callBackBody = callBackBody;
	}
}
