// Stand-in for the KS3 Android SDK's GetObjectRequest.
package com.ksyun.ks3.services.request;

public class GetObjectRequest {
	public final String bucket;
	public final String key;
	public final String date;

	public GetObjectRequest(String bucket, String key, String date) {
		this.bucket = bucket;
		this.key = key;
		this.date = date;
	}
}
