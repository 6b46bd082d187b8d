/*
 * Writes a JPEG thumbnail at quality 80 into the folder that AppConfigAddress.thumbLocalAddress
 * names, as "thum_" plus the source file's name; an image that cannot be decoded writes nothing.
 */
package cn.ixleria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ixleria.config.AppConfigAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Thumbnail {

	/**
	 * 生成缩略图，保存为 thumbLocalAddress + "thum_" + 原文件名
	 */
	public static void saveThumbnail(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int inSampleSize = 1;
		// Doubles only while both halved sides stay at least 120 px; e.g. 1000x800 stops at 4
		// (800/8 = 100 < 120) and decodes to about 250x200.
		while (options.outWidth / (inSampleSize * 2) >= 120 && options.outHeight / (inSampleSize * 2) >= 120) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return;
		}
		new File(AppConfigAddress.thumbLocalAddress).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(
					AppConfigAddress.thumbLocalAddress + "thum_" + new File(imagePath).getName());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// In finally, so the pixels are released whether or not the write succeeded.
			bitmap.recycle();
		}
	}
}
