// Stand-in for the KS3 Android SDK's AuthListener: returns the Authorization value of a request.
package com.ksyun.ks3.services;

public interface AuthListener {
	/** 参数依次为：方法、Content-MD5、Content-Type、日期、KS3头、资源("/bucket/key") */
	String onCalculateAuth(String httpMethod, String contentMd5, String contentType, String date,
			String canonicalizedKs3Headers, String canonicalizedResource);
}
