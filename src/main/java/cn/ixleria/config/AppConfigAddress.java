/*
 * Builds the app's local folder paths on external storage, each in its own subfolder under a
 * PrivacyCloud directory. The download, md, preview and thumb paths end with a separator, so
 * callers append a file name directly.
 */
package cn.ixleria.config;

import android.os.Environment;

import java.io.File;

public class AppConfigAddress {
	public static final String destinationOfLocalAddressForStoreDownloadFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PrivacyCloud" + File.separator + "download" + File.separator;
	public static final String metadataLocalAddress = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PrivacyCloud" + File.separator + "md" + File.separator;
	public static final String previewLocalAddress = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PrivacyCloud" + File.separator + "preview" + File.separator;
	public static final String thumbLocalAddress = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PrivacyCloud" + File.separator + "thum" + File.separator;
	/**
	 * Unlike the paths above, this one has no trailing separator, so a caller must add one before
	 * a file name.
	 */
	public static final String photoLocalAddress = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "PrivacyCloud" + File.separator + "photo";
}
