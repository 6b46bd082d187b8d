// Stand-in for the KS3 Android SDK's Ks3Error: the store's error reply.
package com.ksyun.ks3.exception;

public class Ks3Error {
	public final int statusCode;
	public final String message;

	public Ks3Error(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}
}
