// Stand-in for the KS3 Android SDK's GetObjectResult: the object, already written to the handler's file.
package com.ksyun.ks3.model.result;

import java.io.File;

public class GetObjectResult {
	public final File file;

	public GetObjectResult(File file) {
		this.file = file;
	}
}
