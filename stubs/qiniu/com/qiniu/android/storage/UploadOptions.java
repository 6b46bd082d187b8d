// Stand-in for the Qiniu Android SDK's UploadOptions: only the progress handler is used.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
	final UpProgressHandler progressHandler;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.progressHandler = progressHandler;
	}
}
